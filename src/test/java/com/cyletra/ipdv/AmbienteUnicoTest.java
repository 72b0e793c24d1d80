/*
 * With a one-station data file, checks that Ambiente skips its list and stores that station with
 * ambienteUnico true. It also checks that Back in MenuPrincipal opens Login and finishes both
 * screens.
 */
package com.cyletra.ipdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 4 and 6 with a single station: Ambiente goes straight on, and Back returns to Login. */
public class AmbienteUnicoTest extends StandInTest {

	@Override
	protected String dados() {
		return "src/test/resources/uma-estacao.txt";
	}

	@Test
	public void aSingleStationOpensMenuPrincipalAndBackReturnsToLogin() {
		Ambiente ambiente = abre(Ambiente.class);
		MenuPrincipal menu = segue(ambiente, MenuPrincipal.class);
		assertEquals(1, preferencias().getInt("cdestacao", 0));
		assertEquals(3, preferencias().getInt("flformalancamento", 0));
		assertTrue(preferencias().getBoolean("ambienteUnico", false));
		// MenuPrincipal's Back finishes Ambiente through Ambiente.activity, so the earlier screen
		// must be finishing as well.
		menu.onBackPressed();
		segue(menu, Login.class);
		assertTrue(menu.isFinishing());
		assertTrue(ambiente.isFinishing());
	}
}
