package com.alvinex.app.plazaid;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlvinexTest {

	@Test
	public void firstStartShowsTheIntroScreen() {
		Alvinex alvinex = Robolectric.buildActivity(Alvinex.class).setup().get();
		assertEquals(35, alvinex.internal_state);
		assertNotNull(alvinex.findViewById(R.id.getstartedbutton));
	}
}
