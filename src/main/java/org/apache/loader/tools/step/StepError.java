/*
 * Error codes raised while building transform steps; each code is its constant's name, and its
 * message text comes from the language error service.
 */
package org.apache.loader.tools.step;

import org.apache.sqoop.common.ErrorCode;
import org.apache.sqoop.language.LanguageErrorService;

public enum  StepError implements ErrorCode {

    UNKNOWN_ERROR,

    INVALID_STEP_PARAMETER,

    INVALID_STEP_FIELD_PARAMETER,

    FAIL_TO_INITIALIZE_STEP_ATTRIBUTES,

    FAIL_TO_INITIALIZE_STEP_FIELD_ATTRIBUTES,

    UNKNOWN_STEP_TYPE;

    @Override
    public String getCode() {
        return toString();
    }

    @Override
    public String getMessage() {
        // The lookup key is the class name, an underscore and the constant, e.g.
        // "StepError_UNKNOWN_STEP_TYPE".
        return LanguageErrorService.getInstance().getMessage(
                this.getClass().getSimpleName() + "_" + toString());
    }

}
