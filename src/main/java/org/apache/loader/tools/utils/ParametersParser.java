package org.apache.loader.tools.utils;

import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Singleton wrapping commons-cli. Options accumulate across addArgOption calls, and the help
 * option is registered at construction. cmdLine and isShowHelp keep their values between parser
 * calls.
 */
public class ParametersParser {
	private static final ParametersParser paramParser = new ParametersParser();

	/** show help option text */
	public static final String LONG_SHOW_HELP_OPT = "help";

	private final Options options = new Options();
	private final HelpFormatter formatter = new HelpFormatter();
	/**
	 * Any object is accepted here; showHelp renders it with String.valueOf.
	 */
	private Object invalidMsg = null;

	private CommandLine cmdLine;
	private boolean isShowHelp;

	private ParametersParser() {
		options.addOption(null, LONG_SHOW_HELP_OPT, false, "Show tool usage.");
		// Help output wraps at 120 columns.
		formatter.setWidth(120);
	}

	/**
	 *  add arguments
	 * @param  options
	 */
	public void addArgOptions(List<Option> options) {
		for (Option option : options)
			this.options.addOption(option);
	}

	/**
	 * add argument
	 * @param  option
	 */
	public void addArgOption(Option option) {
		this.options.addOption(option);
	}

	/**
	 *  display help information for ParametersParser
	 */
	public void showHelp(String errMsg) {
		formatter.printHelp(errMsg, options);
	}

	/**
	 * display help information,It would show the invalidMsg first if not null.
	 */
	public void showHelp() {
		if (invalidMsg != null) {
			showHelp(String.valueOf(invalidMsg));
		} else {
			showHelp("The options is invalid.");
		}
	}

	/**
	 * parser arguments
	 * @param args args for Main
	 * @return whether the help should be shown
	 * @throws LoadException 
	 */
	public boolean parser(String[] args) {
		// With no arguments the method asks for help and leaves cmdLine untouched, so it stays
		// null if nothing was parsed before.
		if (args == null || args.length == 0) {
			isShowHelp = true;
			return isShowHelp;
		}

		try {
			CommandLineParser parser = new GnuParser();
			this.cmdLine = parser.parse(options, args);
		} catch (ParseException e) {
			// Unknown or malformed options surface as a LoadException with OPTIONS_INVALID, not as
			// a return value.
			throw new LoadException(LoadSqoopError.OPTIONS_INVALID, e);
		}

		if (cmdLine.hasOption(LONG_SHOW_HELP_OPT)) {
			// Nothing resets isShowHelp to false, so once help has been requested it stays true
			// for later calls.
			isShowHelp = true;
		}

		return isShowHelp;
	}

	public CommandLine getCommandLine() {
		return cmdLine;
	}

	public boolean isShowHelp() {
		return isShowHelp;
	}

	/**
	 * This function is used to verify that the input optStr must be set
	 * @param cmdLine 
	 * @param opts 
	 * @return boolean : if all the parameters are set successfully ,return true ;
	 * return false for other cases.
	 */
	public static boolean argsMustSetAll(CommandLine cmdLine, String... opts) {
		// With no option names given, this returns true.
		for (String opt : opts) {
			if (!cmdLine.hasOption(opt)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * This function is used to verify that the input paraList only need to set one of them 
	 * @param cmdLine
	 * @param opts
	 * @return boolean : if one of the parameters is set successfully, return true ; 
	 * return false for other cases.
	 */
	public static boolean argsSetEither(CommandLine cmdLine, String... opts) {
		// With no option names given, this returns false.
		for (String opt : opts) {
			if (cmdLine.hasOption(opt)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * This function is used to verify that all the given arguments are set
	 * @param cmdLine
	 * @param opts
	 * @return boolean : if all the parameters are set, return true, and for other cases, return false.
	 */
	public static boolean necessaryArgs(CommandLine cmdLine, String... opts) {
		for (String opt : opts) {
			if (!cmdLine.hasOption(opt)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * @param invalidMsg the invalidMsg to set
	 */
	public static void setInvalidMsg(Object invalidMsg) {
		paramParser.invalidMsg = invalidMsg;
	}
	public static ParametersParser getInstance() {
		return paramParser;
	}
}
