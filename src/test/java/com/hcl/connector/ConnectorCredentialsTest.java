/*
 * Integration tests that run Authentication.checkPassword and the ConnectorCredentials commit,
 * path check and checkout against a live Subversion server over HTTP, with port and login taken
 * from environment variables or local defaults. The helpers build their own authenticated
 * SVNRepository, so results are read back apart from the connector being tested. Each test works
 * under its own folder name, so commits from different tests or runs land in separate paths.
 */
package com.hcl.connector;

import static org.junit.Assert.*;

import com.hcl.connector.util.Authentication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/** Runs against the local server of scripts/svn-server.sh. */
public class ConnectorCredentialsTest {

	static final String URL = "http://localhost:" + env("SVN_PORT", "18080") + "/svn/";
	static final String USER = env("SVN_USER", "tester");
	static final String PASSWORD = env("SVN_PASSWORD", "secret");

	/**
	 * JUnit 4 makes a new instance for each test method, so every test gets a fresh nanoTime-based
	 * folder.
	 */
	final String folder = "t" + System.nanoTime();

	static String env(String name, String value) {
		return System.getenv().getOrDefault(name, value);
	}

	static SVNRepository repository() throws SVNException {
		SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(URL));
		repository.setAuthenticationManager(new BasicAuthenticationManager(USER, PASSWORD));
		return repository;
	}

	static String read(String path) throws SVNException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Revision -1 asks for the latest revision, and the null property map means only the file
		// contents are written to out.
		repository().getFile(path, -1, null, out);
		return out.toString();
	}

	String commit(String password, String fileData) {
		// The file goes two folders deep, under folder/b/c, so the commit test can check that
		// intermediate folders such as folder/b are created.
		return new ConnectorCredentials().commitNewFileToSVN(URL, USER, password, "a.txt", fileData, folder + "/b/c", "test");
	}

	@Test
	public void checkPasswordAcceptsTheLoginAndRefusesAWrongPassword() throws SVNException {
		assertTrue(new Authentication().checkPassword(URL, USER, PASSWORD));
		assertFalse(new Authentication().checkPassword(URL, USER, "wrong"));
	}

	@Test(expected = SVNException.class)
	public void checkPasswordThrowsForAMalformedUrl() throws SVNException {
		new Authentication().checkPassword("not a url", USER, PASSWORD);
	}

	@Test
	public void commitCreatesTheFoldersAddsTheFileThenReplacesIt() throws SVNException {
		assertTrue(commit(PASSWORD, "first").startsWith("Revision Information : "));
		assertEquals(SVNNodeKind.DIR, repository().checkPath(folder + "/b", -1));
		assertEquals("first", read(folder + "/b/c/a.txt"));
		assertTrue(commit(PASSWORD, "second text").startsWith("Revision Information : "));
		assertEquals("second text", read(folder + "/b/c/a.txt"));
	}

	@Test
	public void commitReportsARefusedLoginAndAFailure() throws SVNException {
		assertEquals("Authentication Failed", commit("wrong", "text"));
		// Null file data is expected to come back as a failure message rather than an exception.
		assertTrue(commit(PASSWORD, null).startsWith("Commit Failed due to"));
		// Neither the refused login nor the failed commit may leave the test folder behind.
		assertEquals(SVNNodeKind.NONE, repository().checkPath(folder, -1));
	}

	@Test
	public void checkSVNRepoPathTellsPresentAbsentAndError() throws SVNException {
		ConnectorCredentials connector = new ConnectorCredentials();
		// Expected codes: 0 for the repository root "", 2 for a folder that was never committed,
		// and null when the repository has no authentication manager.
		assertEquals(Integer.valueOf(0), connector.checkSVNRepoPath("", repository()));
		assertEquals(Integer.valueOf(2), connector.checkSVNRepoPath(folder, repository()));
		assertNull(connector.checkSVNRepoPath("", SVNRepositoryFactory.create(SVNURL.parseURIEncoded(URL))));
	}

	@Test
	public void constructorChecksOutOnlyWithTheRightLogin() throws Exception {
		// Commits first so the checkout has a known file to compare.
		commit(PASSWORD, "checked out");
		File dir = Files.createTempDirectory("wc").toFile();
		// A wrong password must not create the svn folder inside dir; the path is passed with a
		// trailing separator.
		new ConnectorCredentials(URL, USER, "wrong", dir + "/", "T1");
		assertFalse(new File(dir, "svn").exists());
		new ConnectorCredentials(URL, USER, PASSWORD, dir + "/", "T1");
		assertTrue(new File(dir, "svn/.svn").isDirectory());
		assertEquals("checked out", new String(Files.readAllBytes(new File(dir, "svn/" + folder + "/b/c/a.txt").toPath())));
	}
}
