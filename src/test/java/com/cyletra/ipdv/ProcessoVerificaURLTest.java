package com.cyletra.ipdv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: ProcessoVerificaURL answers true only for an HTTP 200 reply. */
public class ProcessoVerificaURLTest extends StandInTest {

	private Boolean verifica(String url) throws Exception {
		return new ProcessoVerificaURL().execute(url).get();
	}

	@Test
	public void trueOnlyForA200Reply() throws Exception {
		String base = "http://127.0.0.1:" + standIn.porta();
		assertEquals(true, verifica(base + "/ipdv/Service.php?metodo="));
		assertEquals(false, verifica(base + "/nada"));
		standIn.parar();
		assertEquals(false, verifica(base + "/ipdv/Service.php?metodo="));
	}
}
