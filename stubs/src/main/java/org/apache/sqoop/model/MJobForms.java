/* Stand-in for the Sqoop client library's MJobForms (outside code that can't be had). */
package org.apache.sqoop.model;

import java.util.List;

public class MJobForms extends MFormList {
    public MJobForms(List<MForm> forms) {
        super(forms);
    }
}
