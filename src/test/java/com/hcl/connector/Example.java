/*
 * Command-line demo that runs the library's three operations in order, with BasicConfigurator
 * sending log4j output to the console. Each result is printed.
 */
package com.hcl.connector;

import com.hcl.connector.util.Authentication;

import org.apache.log4j.BasicConfigurator;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/** The library's caller: args are url user password workingFolder basePath fileName fileText. */
public class Example {

	public static void main(String[] args) throws Exception {
		String url = args[0], user = args[1], password = args[2];
		BasicConfigurator.configure();
		System.out.println("checkPassword: " + new Authentication().checkPassword(url, user, password));
		// args[3] is the working folder for the checkout.
		ConnectorCredentials connector = new ConnectorCredentials(url, user, password, args[3], "T1");
		// The argument order differs from args: file name args[5], text args[6], then base path
		// args[4].
		System.out.println(connector.commitNewFileToSVN(url, user, password, args[5], args[6], args[4], "Example commit"));
		// checkSVNRepoPath needs a repository with an authentication manager; without one the
		// tests expect null.
		SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url));
		repository.setAuthenticationManager(new BasicAuthenticationManager(user, password));
		System.out.println("checkSVNRepoPath: " + connector.checkSVNRepoPath(args[4], repository));
	}
}
