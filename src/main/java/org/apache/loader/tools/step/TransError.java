/*
 * Error codes for loading and initializing the configured transform steps; as in StepError, the
 * code is the constant's name and the message comes from the language error service.
 */
package org.apache.loader.tools.step;

import org.apache.sqoop.common.ErrorCode;
import org.apache.sqoop.language.LanguageErrorService;

public enum TransError implements ErrorCode {

    FAIL_TO_INITIALIZE_TRANSFORM_STEPS,

    FIAL_TO_LOAD_TRANSFORM_STEP_CONFIGURATION,

    NUMBER_FORMAT_ERROR,

    UNABLE_TO_LOAD_CONFIGURED_TRANSFORMATION_STEPS;

    @Override
    public String getCode() {
        return toString();
    }

    @Override
    public String getMessage() {
        // For NUMBER_FORMAT_ERROR the lookup key is "TransError_NUMBER_FORMAT_ERROR".
        return LanguageErrorService.getInstance().getMessage(
                this.getClass().getSimpleName() + "_" + toString());
    }

}
