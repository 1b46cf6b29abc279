/* Stand-in for the Sqoop client library's MConnectionForms (outside code that can't be had). */
package org.apache.sqoop.model;

import java.util.List;

public class MConnectionForms extends MFormList {
    public MConnectionForms(List<MForm> forms) {
        super(forms);
    }
}
