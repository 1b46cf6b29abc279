/*
 * Command-line reader that prints one value from an XML file to standard output. readXml parses
 * the file with dom4j, walks a slash-separated path of child element names below the root, and
 * prints either the element's trimmed text or one of its attributes. main checks the argument
 * count, calls readXml and exits with 0 on success or 1 on any failure.
 */
package org.apache.loader.tools.adapter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.io.IOUtils;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ReadXml {
  /**
   * Each path segment selects the first child with that name, so "a/b" reads the first b inside
   * the first a under the root; an empty path prints the root itself.
   */
  public static void readXml(String xmlFile, String keyPath, String attr) throws Exception {
    InputStream ins = null;
    try {
      ins = new BufferedInputStream(new FileInputStream(xmlFile));
      SAXReader saxReader = new SAXReader();
      // do not resolve external entities or DTDs
      saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Element rootElement = saxReader.read(ins).getRootElement();
      Element confElement = rootElement;
      // StringUtils.split drops empty tokens, so leading, trailing or doubled slashes do not add
      // steps.
      String[] keys = StringUtils.split(keyPath, "/");
      for (String key : keys) {
        if (!StringUtils.isBlank(key)) {
          confElement = confElement.element(key);
          // A missing segment stops the walk with an IOException naming that segment.
          if (confElement == null) {
            throw new IOException(key + " not found when seaching for " + keyPath);
          }
        }
      }
      // A null attr means print the element's trimmed text; otherwise the attribute must exist or
      // an IOException is thrown.
      if(attr == null) {
        System.out.println(confElement.getTextTrim());
      }
      else {
        String elmAttr = confElement.attributeValue(attr);
        if(elmAttr == null) {
          throw new IOException("attribute[" + attr + "] not found on " + keyPath);
        }
        System.out.println(elmAttr);
      }
    }
    finally {
      // Runs whether or not parsing failed, and accepts the null left when the file could not be
      // opened.
      IOUtils.closeStream(ins);
    }
  }

  public static void main(String[] args) {
    String xml = null;
    String key = null;
    String attr = null;
    // Two arguments print element text, three print an attribute; any other count prints usage and
    // exits with 1.
    switch (args.length) {
    case 2:
      break;
    case 3:
      attr = args[2];
    break;
    default:
      System.out.println("Usage: ./readxml xml-file key-path [attr]");
      System.out.println("   key-path is the xml key path, and it must on <root>");
      System.out.println("   eg: ./readxml ./sqoop-job.xml sqoop.connection/data.source/table.tableName ");
      System.out.println("   eg: ./readxml ./sqoop-job.xml sqoop.connection/data.source connectionName ");
      System.exit(1);
      return;
    }

    key = args[1];
    xml = args[0];

    try {
      readXml(xml, key, attr);
      System.exit(0);
    } catch (Exception e) {
      System.out.println("Read xml failure" + e);
      System.exit(1);
    }
  }

}
