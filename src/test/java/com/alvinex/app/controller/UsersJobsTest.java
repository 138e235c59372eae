package com.alvinex.app.controller;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alvinex.app.AppHost;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;

@RunWith(RobolectricTestRunner.class)
public class UsersJobsTest {
	private AppHost host;
	private Alvinex app;

	@Before
	public void start() throws Exception {
		host = new AppHost();
		app = host.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	private View screen() {
		return app.getWindow().getDecorView();
	}

	private void typeLogin(String email, String password) {
		if (app.internal_state == 35) app.findViewById(R.id.getstartedbutton).performClick();
		if (app.internal_state == 2) app.findViewById(R.id.loginbutton).performClick();
		((EditText) app.findViewById(R.id.email_input)).setText(email);
		EditText pwd = (EditText) app.findViewById(R.id.password_input);
		pwd.setText(password);
		pwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private void login() {
		typeLogin("ann@example.com", "secret1");
		assertTrue(AppHost.waitFor(() -> app.internal_state == 36 && !Alvinex.currentUser.getToken().equals("")));
	}

	@Test
	public void introGetStartedOpensTheLoginLanding() {
		assertEquals(35, app.internal_state);
		app.findViewById(R.id.getstartedbutton).performClick();
		assertEquals(2, app.internal_state);
		assertNotNull(app.findViewById(R.id.loginbutton));
	}

	@Test
	public void emailLoginKeepsTheSessionAndOpensTheItemGuide() {
		login();
		assertEquals("Ann Smith", Alvinex.currentUser.getName());
		assertEquals("0", app.alvinexDB.getSettingItem("lastLoginMode"));
		assertEquals("ann@example.com", app.alvinexDB.getSettingItem("lastEmailUsername"));
		assertEquals(Alvinex.currentUser.getToken(), app.alvinexDB.getSettingItem("lastToken"));
		assertTrue(app.menu.getParent() != null);
	}

	@Test
	public void loginProblemsFollowTheServersAnswer() {
		typeLogin("", "");
		assertEquals("Login Failed ! Empty email or password !", AppHost.dialogMessage());
		typeLogin("ann@example.com", "wrong");
		assertTrue(AppHost.waitFor(() -> "11".equals(app.errorLoginCode)));
		assertTrue(AppHost.dialogMessage().startsWith("Log in failed."));
		typeLogin("budi@example.com", "secret2");
		assertTrue(AppHost.waitFor(() -> "12".equals(app.errorLoginCode)));
		typeLogin("nobody@example.com", "x");
		assertTrue(AppHost.waitFor(() -> "14".equals(app.errorLoginCode)));
		assertEquals(3, app.internal_state);
	}

	@Test
	public void registerValidatesThenLogsTheNewAccountIn() throws Exception {
		app.findViewById(R.id.getstartedbutton).performClick();
		app.findViewById(R.id.registerbutton).performClick();
		assertEquals(1, app.internal_state);
		app.findViewById(R.id.registerbutton).performClick();
		assertEquals("All fields must be filled.", AppHost.dialogMessage());
		((EditText) app.findViewById(R.id.reg_name)).setText("Citra");
		((EditText) app.findViewById(R.id.reg_email)).setText("ann@example.com");
		((EditText) app.findViewById(R.id.reg_emailconfirm)).setText("ann@example.com");
		((EditText) app.findViewById(R.id.reg_password)).setText("pass99");
		((EditText) app.findViewById(R.id.reg_phonenumber)).setText("0811111");
		app.mDateSetListener.onDateSet(null, 1995, 4, 3);
		app.findViewById(R.id.registerbutton).performClick();
		assertTrue(AppHost.waitFor(() -> "Email already taken ! Please provide another email address.".equals(AppHost.dialogMessage())));
		((EditText) app.findViewById(R.id.reg_email)).setText("citra@mail");
		((EditText) app.findViewById(R.id.reg_emailconfirm)).setText("citra@mail");
		app.findViewById(R.id.registerbutton).performClick();
		assertTrue(AppHost.waitFor(() -> "Several entry not valid ! Please complete all entry form.".equals(AppHost.dialogMessage())));
		((EditText) app.findViewById(R.id.reg_email)).setText("citra@example.com");
		((EditText) app.findViewById(R.id.reg_emailconfirm)).setText("citra@example.com");
		app.findViewById(R.id.registerbutton).performClick();
		assertTrue(AppHost.waitFor(() -> app.internal_state == 36 && Alvinex.currentUser.getName().equals("Citra")));
		assertEquals("1995-05-03", host.server.userByEmail("citra@example.com").getString("dob"));
	}

	@Test
	public void storedTokenLogsInAtStartUntilTheSessionExpires() {
		login();
		Alvinex again = Robolectric.buildActivity(Alvinex.class).setup().get();
		assertTrue(AppHost.waitFor(() -> again.internal_state == 36));
		host.server.tokens.clear();
		Alvinex expired = Robolectric.buildActivity(Alvinex.class).setup().get();
		assertTrue(AppHost.waitFor(() -> "Your session expired! Please re-login again.".equals(AppHost.dialogMessage())));
		assertTrue(AppHost.waitFor(() -> expired.internal_state == 35));
		assertEquals("", expired.alvinexDB.getSettingItem("lastToken"));
	}

	@Test
	public void forgotPasswordAndResendActivationMailTheUser() throws Exception {
		app.findViewById(R.id.getstartedbutton).performClick();
		app.findViewById(R.id.loginbutton).performClick();
		app.findViewById(R.id.forgotpasswordbutton).performClick();
		assertEquals(22, app.internal_state);
		EditText email = (EditText) app.findViewById(R.id.email_input);
		email.setText("ann@example.com");
		email.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertTrue(AppHost.waitFor(() -> "Successful!  Please check your email to obtain your new password.".equals(AppHost.dialogMessage())));
		assertEquals("ann@example.com", host.server.outbox.get(0).getString("to"));

		typeLogin("budi@example.com", "secret2");
		assertTrue(AppHost.waitFor(() -> "12".equals(app.errorLoginCode)));
		AppHost.lastAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> host.server.outbox.size() == 2));
		assertEquals("budi@example.com", host.server.outbox.get(1).getString("to"));
	}

	@Test
	public void logoutClearsTheSessionAndShowsTheIntro() throws Exception {
		login();
		String token = Alvinex.currentUser.getToken();
		app.usersController.logoutUser();
		assertTrue(AppHost.waitFor(() -> app.internal_state == 35 && !host.server.tokens.containsKey(token)));
		assertEquals("", app.alvinexDB.getSettingItem("lastToken"));
		assertEquals("", app.alvinexDB.getSettingItem("userjson_ann@example.com"));
		assertEquals("", Alvinex.currentUser.getToken());
	}
}
