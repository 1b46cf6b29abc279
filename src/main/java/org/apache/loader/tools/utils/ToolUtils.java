/*
 * Configures log4j from a file located by joining the tools.home.path system property and the
 * given suffix.
 */
package org.apache.loader.tools.utils;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.configuration.LoadCommonError;
import org.apache.log4j.PropertyConfigurator;
import org.apache.sqoop.common.SqoopException;

public class ToolUtils {

	public static void setLog4jConfig(String logFile){
		// read the tool home path
		String toolPath = System.getProperty(ToolConstants.TOOLS_HOME_PATH);
		if(StringUtils.isBlank(toolPath)){
			throw new SqoopException(LoadCommonError.INPUT_NULL_ELEMENT,"The tool home path is empty.");
		}
		// set log4j
		String log4jFile = toolPath + logFile;
		// A blank home path or a missing file raises SqoopException with INPUT_NULL_ELEMENT before
		// log4j is touched.
		if(!new File(log4jFile).exists()){
			throw new SqoopException(LoadCommonError.INPUT_NULL_ELEMENT,"The log4j file "+log4jFile+" does not exist.");
		}
		PropertyConfigurator.configure(log4jFile);
	}
}
