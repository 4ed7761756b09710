/*
 * Checks a user name and password against an SVN repository URL by opening a session and testing
 * the connection; a refused login gives false, while any other failure leaves as an exception.
 */
package com.hcl.connector.util;

import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

public class Authentication {			
	
	public boolean checkPassword(String url,String user, String password) throws SVNException {
		SVNURL svnurl1 =SVNURL.parseURIEncoded(url);
		SVNRepository svnRepository=SVNRepositoryFactory.create(svnurl1);
		
		try {
			svnRepository.setAuthenticationManager(new BasicAuthenticationManager(user,password));
			svnRepository.testConnection();

		} catch (SVNException e) {
			// Only an authorization refusal counts as bad credentials; other errors, such as an
			// unreachable host, are rethrown to the caller.
			if (e.getErrorMessage().getErrorCode() == SVNErrorCode.RA_NOT_AUTHORIZED) {
				return false;
			}
			throw e;
		} finally {
			/*
			 * Closes the session opened for the connection test.
			 */
			svnRepository.closeSession();
		}
		return true;
	}
}
