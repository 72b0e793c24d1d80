package com.cyletra.ipdv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** Job 6: MenuPrincipal's buttons and its Back. */
public class MenuPrincipalTest extends StandInTest {

	@Test
	public void buttonsOpenTheirScreens() {
		MenuPrincipal menu = abre(MenuPrincipal.class);
		menu.findViewById(R.id.btnConta).performClick();
		segue(menu, Conta.class);
		menu.findViewById(R.id.btnDetalhesConta).performClick();
		segue(menu, DetalhesConta.class);
		menu.findViewById(R.id.btnVisualizarPedidos).performClick();
		segue(menu, VisualizarPedidos.class);
	}

	@Test
	public void backReturnsToTheStationList() {
		Ambiente ambiente = abre(Ambiente.class);
		preferencias().edit().putBoolean("ambienteUnico", false).commit();
		MenuPrincipal menu = abre(MenuPrincipal.class);
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(ambiente.isFinishing());
	}
}
