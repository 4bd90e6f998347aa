package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;

public class CSVReaderTest {
	@Test
	public void quotesStayVerbatimAndDoNotJoinLines() throws Exception {
		CSVReader r = new CSVReader(new StringReader("a\t5\" core\t\n\"b\"\tc\n\n"), '\t');
		assertArrayEquals(new String[] { "a", "5\" core", "" }, r.readNext());
		assertArrayEquals(new String[] { "\"b\"", "c" }, r.readNext());
		assertArrayEquals(new String[] { "" }, r.readNext());
		assertNull(r.readNext());
	}
}
