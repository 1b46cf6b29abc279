/* Stand-in for the Sqoop client library's MInputType (outside code that can't be had). */
package org.apache.sqoop.model;

public enum MInputType {
    STRING, INTEGER, BOOLEAN, MAP
}
