package com.hcl.connector;

import com.hcl.connector.util.Authentication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.wc2.SvnCheckout;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnTarget;

public class ConnectorCredentials {	

	/**
	 * These are static, so every instance and every call shares the last URL and credentials set
	 * by either the constructor or commitNewFileToSVN.
	 */
	private static String svnUserName = null;
	private static String svnPassword = null;
	private static String svnURL = null;
	private InputStream inputStream;

	static final Logger logger = LogManager.getLogger(ConnectorCredentials.class.getName());
	// Folder path in the repository under which the file is committed
	private static String basePackagePath = null;
	


	public ConnectorCredentials() {
		super();
	}

	public ConnectorCredentials(String url, String uname, String password, String filepath,String tmsid) {
		super();
		svnUserName = uname;
		svnPassword = password;
		svnURL = url;
		Authentication authenticate = new Authentication();
		try {
			// Checkout runs only when the credentials are accepted; a rejected login is logged,
			// not thrown, so the object is still constructed.
			if(authenticate.checkPassword(svnURL, svnUserName, svnPassword)) {
				logger.info("Connection Success !!!");
				logger.info("Goin to check out file from svn...");
				
				
					SVNURL svnurl1 =SVNURL.parseURIEncoded(url);

					SvnOperationFactory svnOperationFactory =new SvnOperationFactory();
					svnOperationFactory.setAuthenticationManager(new BasicAuthenticationManager(svnUserName, svnPassword));
					try {
						SvnCheckout checkout =svnOperationFactory.createCheckout();
						// The working copy goes to filepath with "svn" appended directly, so
						// filepath should end in a separator.
						File workingCopyDirectory =new File(filepath +"svn");
						
						if (!workingCopyDirectory.exists()) {
							workingCopyDirectory.mkdirs();
						}
						checkout.setSingleTarget(SvnTarget.fromFile(workingCopyDirectory));
						checkout.setSource(SvnTarget.fromURL(svnurl1));
						checkout.run();
					} finally {
						svnOperationFactory.dispose();
					}			
					logger.info("Check out done...");				
			}else {
				logger.info("Authentication failed !!!");
			}

		} catch (SVNException e) {
			e.printStackTrace();
		}
	}


	public String commitNewFileToSVN(String url, String uname, String password,String testStoryScriptName,String fileData,String basePath,String commitComment) {
		SVNRepository svnRepository=null;
		String response="";
		try {
			svnURL=url;
			svnUserName=uname;
			svnPassword=password;
			Authentication auth = new Authentication();
			SVNURL svnurl1 =SVNURL.parseURIEncoded(svnURL);

			svnRepository=SVNRepositoryFactory.create(svnurl1);
			svnRepository.setAuthenticationManager(new BasicAuthenticationManager(svnUserName, svnPassword));
			svnRepository.testConnection();

				SVNNodeKind checkKindOfNode=svnRepository.checkPath(basePath, -1);
				// A null fileData skips this block but then fails at getBytes below, which the
				// outer catch reports as a failed commit.
				if(fileData!= null && !fileData.endsWith(".story") && basePath!=null ){					
					if(checkKindOfNode !=null && checkKindOfNode== SVNNodeKind.NONE ) {
						ISVNEditor editor=svnRepository.getCommitEditor(commitComment, null, false, null);
						editor.openRoot(-1);
						createSVNFolder(editor,basePath,svnRepository);
						editor.closeEdit();
					}else if (checkKindOfNode !=null && checkKindOfNode!= SVNNodeKind.NONE ) {
						basePackagePath=basePath;
					}
					// When basePath does not exist yet, basePackagePath was set by createSVNFolder
					// to the whole basePath, or left unchanged if that call failed early; the URL is
					// built from that static field, not from basePath.
					svnURL=svnURL+basePackagePath;
					svnRepository.closeSession();
					svnRepository=SVNRepositoryFactory.create(SVNURL.parseURIEncoded(svnURL));
					svnRepository.setAuthenticationManager(new BasicAuthenticationManager(svnUserName, svnPassword));
					svnRepository.testConnection();
				}
				ISVNEditor editor=svnRepository.getCommitEditor(commitComment, null, false, null);
				editor.openRoot(-1);
				SVNDeltaGenerator deltaGenerator=new SVNDeltaGenerator();
				// Uses the platform default charset, so the committed bytes depend on the JVM's
				// encoding.
				byte fileDataInBytes[]=fileData.getBytes();
				try {
					// If authentication fails here, nothing is sent, the editor is never closed
					// and the response stays empty.
					if(auth.checkPassword(svnURL, svnUserName, svnPassword)) {
						editor.openFile(new File(testStoryScriptName).getName(), -1);
						editor.applyTextDelta(new File(testStoryScriptName).getName(), null);
						logger.info("Copying file : "+testStoryScriptName);
						String checksum=deltaGenerator.sendDelta(new File(testStoryScriptName).getName(), new ByteArrayInputStream(fileDataInBytes), editor, true);
						editor.closeFile(new File(testStoryScriptName).getName(), checksum);
						SVNCommitInfo info=editor.closeEdit();
						logger.info("Revision Information : "+info.getNewRevision());
						response= "Revision Information : "+info.getNewRevision();
					}
				} catch (SVNException e) {
					// The file does not exist yet, so add it instead of modifying it
					if(e.getLocalizedMessage().contains("path not found")) {
						logger.info("Added new file ");
						editor.addFile(new File(testStoryScriptName).getName(), null, -1);
						editor.applyTextDelta(new File(testStoryScriptName).getName(), null);
						String checksum=deltaGenerator.sendDelta(new File(testStoryScriptName).getName(), new ByteArrayInputStream(fileDataInBytes), editor, true);
						editor.closeFile(new File(testStoryScriptName).getName(), checksum);
						SVNCommitInfo info=editor.closeEdit();
						logger.info( "Revision Information : "+info.getNewRevision());
						response="Revision Information : "+info.getNewRevision();
					}
					else {
						response="Commit Failed due to "+System.lineSeparator()+e.getLocalizedMessage();
						logger.error(e);
					}
				}
			
		}catch (Exception e) {
			logger.error("Unable to commit file to SVN",e);
			if(e.getLocalizedMessage() != null && e.getLocalizedMessage().contains("Authentication required")) {
				response="Authentication Failed";
			}else {
				response="Commit Failed due to "+System.lineSeparator()+e.getLocalizedMessage();
			}
		}finally{
			if(svnRepository!=null) svnRepository.closeSession();
		}
		return response;
	}
	
	/*
	 * method Name | createSVNFolder
	 * Description | Method to create the Folder structure in SVN repository for a given
	 * 				 path
	 * Arguments   | ISVNEditor: Object which performs commit to HEAD revision
	 * 		     | basePath: Folder path in the SVN repository
	 *			 | svnRepository: Pass an object of SVN Repository				 
	 */
	public void createSVNFolder(ISVNEditor editor,String basePath,SVNRepository svnRepository){
				
		try {							

			String[] splitPackage=basePath.split("/");
			// At the minimum base package filepath will be have the string
			basePackagePath=splitPackage[0];
			for(int i=1;i<=splitPackage.length;i++){	
				System.err.println("There is no folder called "+basePackagePath);
				try{
					// Errors from addDir, such as an already existing folder, are swallowed so the
					// remaining levels are still attempted.
					editor.addDir(basePackagePath, null,-1);					
				}catch(Exception e){
				}			
				if(i<splitPackage.length)
				basePackagePath=basePackagePath.concat("/"+splitPackage[i]);
			}// end of for loop		
			logger.info("Created the folder " +basePath);
			
		} catch (Exception e) {
			logger.info("Error in creating folder structure path "+e.getMessage());
			

		}
	}
	
	/*
	 * method Name | checkSVNRepoPath
	 * Description | Method to check the Folder exist or not in SVN repository for a given
	 * 				 path
	 * Arguments   | basePath: Folder path in the SVN repository
	 *			 | svnRepository: Pass an object of SVN Repository				 
	 */
	public Integer checkSVNRepoPath(String basePath,SVNRepository svnRepository){
		Integer nodeKind=null;
		try {
				// Need a HEAD version of file path				
				SVNNodeKind nodeValue=svnRepository.checkPath(basePath, -1);
				// Returns 2 when the path is absent, 0 for any existing node kind, and null when
				// the check throws.
				if(nodeValue==SVNNodeKind.NONE)
				nodeKind=2;
				else
					nodeKind=0;
				
			} catch (Exception e) {
				logger.info("Error in checking path "+e.getMessage());				
			}
		return nodeKind;
	}
	
	
	
}
