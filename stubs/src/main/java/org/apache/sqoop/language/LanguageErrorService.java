/*
 * Stand-in for the Sqoop client library's LanguageErrorService (outside code that can't be had).
 * No message catalogue comes with it, so a key is its own message.
 */
package org.apache.sqoop.language;

public class LanguageErrorService {
    private static final LanguageErrorService INSTANCE = new LanguageErrorService();

    public static LanguageErrorService getInstance() {
        return INSTANCE;
    }

    public String getMessage(String key) {
        return key;
    }
}
