package org.apache.loader.tools.utils;

import org.apache.sqoop.common.ErrorCode;
import org.apache.sqoop.common.SqoopException;

/**
 * The tools' own exception, carrying a LoadSqoopError, LoadCommonError or LoaderAdapterError code.
 */
public class LoadException extends SqoopException {
	private static final long serialVersionUID = 1L;

	public LoadException(ErrorCode code) {
		super(code);
	}

	public LoadException(ErrorCode code, String extraInfo) {
		super(code, extraInfo);
	}

	public LoadException(ErrorCode code, Throwable cause) {
		super(code, cause);
	}

	public LoadException(ErrorCode code, String extraInfo, Throwable cause) {
		super(code, extraInfo, cause);
	}

	/**
	 * Keeps the cause's code when it has one, and its message as the detail.
	 */
	public LoadException(Throwable cause) {
		super(cause instanceof SqoopException ? ((SqoopException) cause).getErrorCode()
				: LoadSqoopError.UNKNOWN_ERROR, cause.getMessage(), cause);
	}
}
