/*
 * Tests ReadXml: a '/' separated key path prints an element's text, or with an attribute name
 * prints that attribute. Output is captured in this JVM. Missing keys or attributes are run in a
 * child JVM, because there they end the process with exit 1 and a "not found" message.
 */
package org.apache.loader.tools.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.loader.tools.ToolTestSupport;
import org.junit.Test;

public class ReadXmlTest {

    private File xml() throws Exception {
        return ToolTestSupport.write(new File(ToolTestSupport.tempDir(), "job.xml"),
                "<root><sqoop.job name='j1'><data.source connectionName='c1'>"
                        + "<table.tableName> ORDERS </table.tableName></data.source></sqoop.job></root>");
    }

    @Test
    public void printsTextAndAttribute() throws Exception {
        String path = xml().getPath();
        // A null attribute prints the element's text; the test trims the output, so the spaces
        // around ORDERS in the file do not matter.
        String text = ToolTestSupport.capture(() -> ReadXml.readXml(path, "sqoop.job/data.source/table.tableName", null));
        String attr = ToolTestSupport.capture(() -> ReadXml.readXml(path, "sqoop.job/data.source", "connectionName"));
        assertEquals("ORDERS", text.trim());
        assertEquals("c1", attr.trim());
    }

    @Test
    public void exitsWithOneForMissingKeyOrAttribute() throws Exception {
        String path = xml().getPath();
        // An unknown last path step gives exit 1 and names the missing step in the message.
        ToolTestSupport.Result key = ToolTestSupport.runJava(ReadXml.class.getName(), path, "sqoop.job/nothing");
        assertEquals(key.toString(), 1, key.exit);
        assertTrue(key.output, key.output.contains("nothing not found"));
        ToolTestSupport.Result attr = ToolTestSupport.runJava(ReadXml.class.getName(), path, "sqoop.job", "queue");
        assertEquals(attr.toString(), 1, attr.exit);
        assertTrue(attr.output, attr.output.contains("attribute[queue] not found"));
    }
}
