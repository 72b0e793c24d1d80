package com.cyletra.ipdv;

/**
 * The parser ProcessoEmitirPedConsumo uses; it reads replies exactly as JSONParser does.
 */
public class JSONParserPedConsumo extends JSONParser {
}
