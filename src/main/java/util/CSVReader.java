package util;

import java.io.Reader;

import au.com.bytecode.opencsv.CSVParser;

/**
 * Reads separated lines with fields verbatim: no quote or escape characters.
 */
public class CSVReader extends au.com.bytecode.opencsv.CSVReader {
	public CSVReader(Reader reader, char separator) {
		super(reader, separator, CSVParser.NULL_CHARACTER, CSVParser.NULL_CHARACTER);
	}
}
