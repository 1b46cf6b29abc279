/*
 * Wraps CrypterUtil to encrypt or decrypt a string. Run from the command line, main encrypts its
 * single argument and prints the result. SqoopClientManager turns such a value back into a
 * password through decrypt.
 */
package org.apache.loader.tools.utils;

import com.huawei.hadoop.security.crypter.CrypterUtil;

import java.net.SocketException;
import java.net.UnknownHostException;

public class EncryptTool {
	private static void usage() {
		System.out.println("Usage: EncryptTool content");
	}
	public static String decrypt(String encryptedStr){
		return CrypterUtil.decrypt(encryptedStr);
	}
	
	public static String encrypt(String plainStr){
		return CrypterUtil.encrypt(plainStr);
	}
	public static void main(String[] args) throws UnknownHostException, SocketException {
		// Exactly one argument is accepted. Any other count prints usage and exits with status 2,
		// and a failure while encrypting exits with status 3.
		if(args.length!=1){
			usage();
			System.exit(2);
		}
		try {
			String param = args[0];
			System.out.println(CrypterUtil.encrypt(param));
		} catch (Exception e) {
			System.out.println("Internal error "+e.getMessage());
			System.exit(3);
		}
	}
}
