/*
 * Checks the EncryptTool command line: the text it prints for an argument differs from that
 * argument yet decrypts back to it, and with no argument it exits with status 2 and prints its
 * usage line.
 */
package org.apache.loader.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.apache.loader.tools.ToolTestSupport;
import org.junit.Test;

public class EncryptToolTest {

    @Test
    public void printsTextThatDecryptsBack() throws Exception {
        String printed = ToolTestSupport.capture(() -> EncryptTool.main(new String[] {"s3cret"})).trim();
        assertNotEquals("s3cret", printed);
        assertEquals("s3cret", EncryptTool.decrypt(printed));
    }

    @Test
    public void exitsWithTwoWithoutArgument() throws Exception {
        ToolTestSupport.Result result = ToolTestSupport.runJava(EncryptTool.class.getName());
        // The run's own text is the failure message, so a wrong exit status shows what the tool
        // printed.
        assertEquals(result.toString(), 2, result.exit);
        assertTrue(result.output.contains("Usage: EncryptTool content"));
    }
}
