/*
 * Robolectric tests of the account flows: landing, login with its error paths, registration,
 * token-based auto-login, password reset, logout, profile editing, settings rows, invitations,
 * contact screens, the new-version notice, Facebook linking, GCM registration and raw email. Each
 * test gets a fresh AppHost and activity in @Before, and the host is stopped in @After. typeLogin
 * moves from the landing state to the login form only when needed, so it can be called repeatedly.
 * The asserts check internal_state numbers, dialog text, settings kept in alvinexDB, and records
 * held by the host's server.
 */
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

	/**
	 * The two checks run in order. From state 35 the first click leads to state 2, so the second
	 * check also fires and the login form opens. From state 3, after a failed login, neither fires
	 * and the fields are simply refilled. Submitting uses the password field's DONE editor action
	 * instead of a button.
	 */
	private void typeLogin(String email, String password) {
		if (app.internal_state == 35) app.findViewById(R.id.getstartedbutton).performClick();
		if (app.internal_state == 2) app.findViewById(R.id.loginbutton).performClick();
		((EditText) app.findViewById(R.id.email_input)).setText(email);
		EditText pwd = (EditText) app.findViewById(R.id.password_input);
		pwd.setText(password);
		pwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Logs in with the seeded account and waits until the guide shown after login appears.
	 */
	private void login() {
		typeLogin("ann@example.com", "secret1");
		AppHost.waitForGuide(app);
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
		// Login mode "0" is what an email login stores; the Facebook test expects "1".
		assertEquals("0", app.alvinexDB.getSettingItem("lastLoginMode"));
		assertEquals("ann@example.com", app.alvinexDB.getSettingItem("lastEmailUsername"));
		assertEquals(Alvinex.currentUser.getToken(), app.alvinexDB.getSettingItem("lastToken"));
		assertTrue(app.menu.getParent() != null);
	}

	@Test
	public void loginProblemsFollowTheServersAnswer() {
		// Empty input is rejected on the device before any request, so the dialog can be read at
		// once without waiting.
		typeLogin("", "");
		assertEquals("Login Failed ! Empty email or password !", AppHost.dialogMessage());
		typeLogin("ann@example.com", "wrong");
		// Each credential pair gets a different error code from the server, and the app keeps the
		// last one in errorLoginCode.
		assertTrue(AppHost.waitFor(() -> "11".equals(app.errorLoginCode)));
		assertTrue(AppHost.dialogMessage().startsWith("Log in failed."));
		typeLogin("budi@example.com", "secret2");
		assertTrue(AppHost.waitFor(() -> "12".equals(app.errorLoginCode)));
		typeLogin("nobody@example.com", "x");
		assertTrue(AppHost.waitFor(() -> "14".equals(app.errorLoginCode)));
		// After failed logins the app stays in state 3, where the login fields remain reachable.
		assertEquals(3, app.internal_state);
	}

	@Test
	public void registerValidatesThenLogsTheNewAccountIn() throws Exception {
		app.findViewById(R.id.getstartedbutton).performClick();
		app.findViewById(R.id.registerbutton).performClick();
		assertEquals(1, app.internal_state);
		// Submitting an empty form must be refused with the fill-all-fields message.
		app.findViewById(R.id.registerbutton).performClick();
		assertEquals("All fields must be filled.", AppHost.dialogMessage());
		((EditText) app.findViewById(R.id.reg_name)).setText("Citra");
		((EditText) app.findViewById(R.id.reg_email)).setText("ann@example.com");
		((EditText) app.findViewById(R.id.reg_emailconfirm)).setText("ann@example.com");
		((EditText) app.findViewById(R.id.reg_password)).setText("pass99");
		((EditText) app.findViewById(R.id.reg_phonenumber)).setText("0811111");
		// The refusal is kept so that assertNotSame can prove the header action raised a new
		// dialog, not just left the old one open.
		android.app.AlertDialog refusal = AppHost.lastAlert();
		app.getCurrentMainForm().getHeaderActionBar().getChildAt(0).performClick();
		assertNotSame(refusal, AppHost.lastAlert());
		assertEquals("All fields must be filled.", AppHost.dialogMessage());
		// The month is zero-based, so (1995, 4, 3) is stored as "1995-05-03", as checked further
		// down.
		app.mDateSetListener.onDateSet(null, 1995, 4, 3);
		app.findViewById(R.id.registerbutton).performClick();
		// An address the server already holds is refused with its own message.
		assertTrue(AppHost.waitFor(() -> "Email already taken ! Please provide another email address.".equals(AppHost.dialogMessage())));
		((EditText) app.findViewById(R.id.reg_email)).setText("citra@mail");
		((EditText) app.findViewById(R.id.reg_emailconfirm)).setText("citra@mail");
		// An address without a domain suffix fails the form check.
		app.findViewById(R.id.registerbutton).performClick();
		assertTrue(AppHost.waitFor(() -> "Several entry not valid ! Please complete all entry form.".equals(AppHost.dialogMessage())));
		((EditText) app.findViewById(R.id.reg_email)).setText("citra@example.com");
		((EditText) app.findViewById(R.id.reg_emailconfirm)).setText("citra@example.com");
		app.findViewById(R.id.registerbutton).performClick();
		// Success logs the new account in and reaches state 36.
		assertTrue(AppHost.waitFor(() -> app.internal_state == 36 && Alvinex.currentUser.getName().equals("Citra")));
		assertEquals("1995-05-03", host.server.userByEmail("citra@example.com").getString("dob"));
		app.usersController.showSettingScreen();
		AppHost.clickText(screen(), "Citra");
		assertTrue("the new account's own profile opens", AppHost.waitFor(() -> app.findViewById(R.id.reg_name) != null));
		assertEquals("Citra", ((EditText) app.findViewById(R.id.reg_name)).getText().toString());
	}

	@Test
	public void storedTokenLogsInAtStartUntilTheSessionExpires() throws Exception {
		login();
		// A second activity built while the token is still stored logs in by itself and reaches
		// state 36.
		Alvinex again = Robolectric.buildActivity(Alvinex.class).setup().get();
		assertTrue(AppHost.waitFor(() -> again.internal_state == 36));
		// With the server stopped, the login reply kept from before is used, so the activity still
		// reaches state 36.
		host.server.stop();
		Alvinex offline = Robolectric.buildActivity(Alvinex.class).setup().get();
		assertTrue("the kept login reply stands in for the missing one", AppHost.waitFor(() -> offline.internal_state == 36));
		// A new host whose token table is cleared rejects the stored token; the app must show the
		// session-expired dialog, fall back to state 35 and blank lastToken.
		host = new AppHost();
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
		// The GO editor action submits the reset request, and the first outbox entry must be
		// addressed to that account.
		email.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertTrue(AppHost.waitFor(() -> "Successful!  Please check your email to obtain your new password.".equals(AppHost.dialogMessage())));
		assertEquals("ann@example.com", host.server.outbox.get(0).getString("to"));

		typeLogin("budi@example.com", "secret2");
		assertTrue(AppHost.waitFor(() -> "12".equals(app.errorLoginCode)));
		// The alert raised for code 12 has a positive button that sends a second mail to that
		// account.
		AppHost.lastAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> host.server.outbox.size() == 2));
		assertEquals("budi@example.com", host.server.outbox.get(1).getString("to"));
	}

	@Test
	public void logoutClearsTheSessionAndShowsTheIntro() throws Exception {
		login();
		String token = Alvinex.currentUser.getToken();
		app.usersController.logoutUser();
		// Logout must drop the token on the server as well as locally; the cached user JSON keyed
		// by the address is blanked too.
		assertTrue(AppHost.waitFor(() -> app.internal_state == 35 && !host.server.tokens.containsKey(token)));
		assertEquals("", app.alvinexDB.getSettingItem("lastToken"));
		assertEquals("", app.alvinexDB.getSettingItem("userjson_ann@example.com"));
		assertEquals("", Alvinex.currentUser.getToken());
	}

	@Test
	public void profileShowsEditsAndChangesTheAvatar() throws Exception {
		login();
		app.usersController.showSettingScreen();
		AppHost.clickText(screen(), "Ann Smith");
		assertEquals(18, app.internal_state);
		assertTrue(AppHost.waitFor(() -> app.findViewById(R.id.reg_name) != null));
		// The edit screen's spinner must offer 3 choices; back then returns to the profile form.
		app.usersController.showEditProfileScreen(Alvinex.currentUser);
		assertTrue(AppHost.waitFor(() -> app.findViewById(R.id.persondetail5) != null
				&& ((android.widget.Spinner) app.findViewById(R.id.persondetail5)).getCount() == 3));
		app.onBackPressed();
		EditText name = (EditText) app.findViewById(R.id.reg_name);
		assertEquals("Ann Smith", name.getText().toString());
		android.widget.LinearLayout actions = app.getCurrentMainForm().getHeaderActionBar();
		// The first click on the header's first action opens the form for editing and the second
		// saves it; the server sees the new name only after the second click.
		actions.getChildAt(0).performClick();
		name.setText("Ann Smythe & Co");
		actions.getChildAt(0).performClick();
		assertTrue(AppHost.waitFor(() -> host.server.userByEmail("ann@example.com").optString("name").equals("Ann Smythe & Co")));

		// A small bitmap is compressed to PNG bytes and handed to captureImage as if the camera
		// had produced it. The upload must land under the user's avatar path, and the current user
		// must get a picture.
		android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		app.takepicturedialog.captureImage(png.toByteArray(), "finalimages.jpg");
		assertTrue(AppHost.waitFor(() -> "Your profile picture has been updated!".equals(AppHost.dialogMessage())));
		assertNotNull(host.server.uploads.get("/users/avatar/1"));
		assertTrue(AppHost.waitFor(() -> Alvinex.currentUser.getProfilePicImg() != null));

		// The edit-profile dialog is tracked in the PS field, so the test waits until it is set
		// and showing.
		app.usersController.showEditProfileDialog();
		assertTrue(AppHost.waitFor(() -> app.PS != null && app.PS.isShowing()));

	}

	@Test
	public void settingsRowsDoWhatTheySay() throws Exception {
		login();
		app.usersController.showSettingScreen();
		assertEquals(38, app.internal_state);
		AppHost.clickText(screen(), "Rate this app");
		// The rate row must open a market details URI.
		assertTrue(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
		AppHost.clickText(screen(), "About Application");
		assertTrue(AppHost.dialogMessage().contains("version"));
		AppHost.clickText(screen(), "Privacy Policy");
		// The policy text shown must equal terms_of_service from the server seed.
		assertTrue(AppHost.waitFor(() -> AppHost.findText(screen(), host.server.seed.optJSONObject("settings").optString("terms_of_service")) != null));
		app.onBackPressed();
		assertNotNull(AppHost.findText(screen(), "Feedback"));
		AppHost.clickText(screen(), "Feedback");
		assertEquals(20, app.internal_state);
		((EditText) app.findViewById(R.id.textContainer)).setText("Great food");
		// The header's first action sends the feedback text, and the server must record exactly
		// one entry.
		app.getCurrentMainForm().getHeaderActionBar().getChildAt(0).performClick();
		assertTrue(AppHost.waitFor(() -> host.server.feedback.size() == 1));
		assertTrue(AppHost.waitFor(() -> "Thank you for your feedback!".equals(AppHost.dialogMessage())));
		app.usersController.showSettingScreen();
		AppHost.clickText(screen(), "Log Out");
		assertTrue(AppHost.waitFor(() -> app.internal_state == 35));
	}

	@Test
	public void inviteSendsAnInvitationNotFeedback() throws Exception {
		login();
		// An invitation must go to the outbox addressed to the friend and must add nothing to the
		// feedback list.
		app.usersController.inviteFriendsViaEmail("friend@example.com");
		assertTrue(AppHost.waitFor(() -> host.server.outbox.size() == 1));
		assertEquals("friend@example.com", host.server.outbox.get(0).getString("to"));
		assertTrue(host.server.feedback.isEmpty());
	}

	@Test
	public void reachUsAndDeliveryButtonsFireTheirIntents() {
		login();
		app.usersController.showReachusScreen();
		assertEquals(37, app.internal_state);
		org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(app);
		app.findViewById(R.id.reachus_website).performClick();
		// Each reach-us button must start its own intent: a web URL, a call and a Facebook page
		// URI; the delivery screen's call button must also start a call.
		assertEquals("http://www.mall.example", shadow.getNextStartedActivity().getDataString());
		app.findViewById(R.id.reachus_call).performClick();
		assertEquals(android.content.Intent.ACTION_CALL, shadow.getNextStartedActivity().getAction());
		app.findViewById(R.id.reachus_fb).performClick();
		assertEquals("fb://page/1234567890", shadow.getNextStartedActivity().getDataString());
		app.usersController.showDeliveryScreen();
		assertEquals(23, app.internal_state);
		app.findViewById(R.id.callbutton).performClick();
		assertEquals(android.content.Intent.ACTION_CALL, shadow.getNextStartedActivity().getAction());
	}

	@Test
	public void newerVersionIsToldOnceOnTheLoginScreen() throws Exception {
		// Seeding a higher last_version makes the next start set the static
		// newVersionShouldInformed flag.
		host.server.seed.put("last_version", "2.0");
		Alvinex fresh = Robolectric.buildActivity(Alvinex.class).setup().get();
		assertTrue(AppHost.waitFor(() -> Alvinex.newVersionShouldInformed));
		fresh.findViewById(R.id.getstartedbutton).performClick();
		// The notice is shown when the login landing opens, and the flag is cleared so that it is
		// not shown again.
		assertTrue(AppHost.dialogMessage().startsWith("A new version"));
		assertFalse(Alvinex.newVersionShouldInformed);
	}

	@Test
	public void facebookLoginRegistersAnUnknownAccountThenLogsIn() throws Exception {
		// setSignedInProfile sets the profile the Facebook login returns. An unknown account is
		// sent to registration in state 1 with third-party mode 1 and the name filled in.
		com.android.facebook.Facebook.setSignedInProfile("{\"id\":\"2002\",\"name\":\"Dewi\",\"email\":\"dewi@example.com\",\"picture\":\"http://shop.example/fb/2002.png\"}");
		app.findViewById(R.id.getstartedbutton).performClick();
		app.findViewById(R.id.fbbutton).performClick();
		assertTrue(AppHost.waitFor(() -> app.internal_state == 1 && app.sessionRegisterFromThirdPartyMode == 1));
		assertEquals("Dewi", ((EditText) app.findViewById(R.id.reg_name)).getText().toString());
		((EditText) app.findViewById(R.id.reg_email)).setText("dewi@example.com");
		((EditText) app.findViewById(R.id.reg_emailconfirm)).setText("dewi@example.com");
		((EditText) app.findViewById(R.id.reg_password)).setText("pass99");
		((EditText) app.findViewById(R.id.reg_phonenumber)).setText("0811111");
		app.mDateSetListener.onDateSet(null, 1992, 0, 9);
		app.findViewById(R.id.registerbutton).performClick();
		assertTrue(AppHost.waitFor(() -> app.internal_state == 36 && Alvinex.currentUser.getName().equals("Dewi")));
		// The new server record must carry the Facebook id, and the stored login mode becomes "1".
		assertEquals("2002", host.server.userByEmail("dewi@example.com").getString("fb_id"));
		assertEquals("1", app.alvinexDB.getSettingItem("lastLoginMode"));

		// Dissociating with 0 removes the Facebook id from the server record.
		app.usersController.dissociateAccount(0, null, null);
		assertTrue(AppHost.waitFor(() -> !host.server.userByEmail("dewi@example.com").has("fb_id")));
		app.facebookConnect = new com.alvinex.android.fb.FacebookInterface(app);
		// A fresh FacebookInterface and state 18, the value the profile screen reaches in the
		// profile test, are set directly before login so the login links the account again.
		app.internal_state = 18;
		app.facebookConnect.login(null, null, null);
		assertTrue(AppHost.waitFor(() -> host.server.userByEmail("dewi@example.com").has("fb_id")));
		app.usersController.dissociateAccount(0, null, null);
		// A second dissociate must also drop the app's Facebook connection object.
		assertTrue(AppHost.waitFor(() -> app.facebookConnect == null));
		app.usersController.logoutUser();
		assertTrue("logout after unlinking Facebook", AppHost.waitFor(() -> app.internal_state == 35));
	}

	@Test
	public void gcmIdIsHandedOutThenSentToTheServer() {
		login();
		// A registration id must be issued by the first login; logging in again must copy it into
		// GCM_REG_ID, register it on the server and mark it registered.
		String regId = com.google.android.gcm.GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.equals(""));
		app.usersController.loginUser(0, "", "ann@example.com", "secret1", null);
		assertTrue(AppHost.waitFor(() -> regId.equals(Alvinex.GCM_REG_ID)));
		assertTrue(host.server.gcmRegistrations.containsKey(regId));
		assertTrue(com.google.android.gcm.GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void rawEmailGoesToTheOutboxAndShippingCostIsRead() throws Exception {
		login();
		app.usersController.sendRawEmail("shop@example.com", "Hello", "Is it open?", null);
		assertTrue(AppHost.waitFor(() -> host.server.outbox.size() == 1));
		assertEquals("Hello", host.server.outbox.get(0).getString("subject"));
		// The first call starts the fetch; later calls return the value once it has arrived, so
		// the wait polls until it reads 10000.
		app.usersController.getShippingCost();
		assertTrue(AppHost.waitFor(() -> app.usersController.getShippingCost() == 10000));
	}
}
