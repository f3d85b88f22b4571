/*
 * Writes settings text to a file in the temporary folder and checks how Config parses sections, HR
 * recipient keys, form lines and mail settings.
 */
package net.dalnono.lflink.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigTest
{
	@TempDir
	Path oDir;

	private Config load(String sText) throws Exception
	{
		Path oFile = oDir.resolve("config.txt");
		Files.writeString(oFile, sText);
		return new Config(oFile.toString());
	}

	@Test
	void blankLineEndsASectionAndCommentsDoNot() throws Exception
	{
		Config oConfig = load("[AP-Report-Recipients]\na@company.example\n# comment\nb@company.example\n\nc@company.example\n[sj-report-path]\nsj.txt\n");

		assertEquals(Arrays.asList("a@company.example", "b@company.example"), oConfig.getAddrAP());
		// the header right after a dropped line is still read
		assertEquals("sj.txt", oConfig.getPathSJ());
	}

	@Test
	void hrRecipientKeysAndFormLines() throws Exception
	{
		// The suffixes win and Win merge under WIN, and the bare key adds nothing. 001 and 012
		// give 1 and 12 while W4 form is dropped, and ABC-2,x and DEF yield no entry.
		Config oConfig = load("[hr-report-recipient-win]\nw1@company.example\n\n[hr-report-recipient]\nx@company.example\n\n"
				+ "[hr-report-recipient-Win]\nw2@company.example\n\n[hr-required-forms]\n001 Application\nW4 form\n012\n\n"
				+ "[hr-required-forms-by-company]\nWIN-2,3\nABC-2,x\nDEF\n");

		Map<String, ?> mAddr = oConfig.getAddrHR();
		assertEquals("{WIN=[w1@company.example, w2@company.example]}", mAddr.toString());
		assertEquals(Arrays.asList(1, 12), oConfig.getReqForms());
		assertEquals("{WIN=[2, 3]}", oConfig.getReqFormsByCompany().toString());
	}

	@Test
	void emailLinesNeedOneEquals() throws Exception
	{
		// The host is lower-cased but the password is not. from has two equals signs and user has
		// none, so both come back empty.
		EmailSettings oEmail = load("[email-settings]\nHost=Mail.Example\nport=2525\nfrom=a=b@company.example\nuser\npass=SeCret\n").getEmailSettings();

		assertEquals("mail.example", oEmail.getHost());
		assertEquals("2525", oEmail.getPort());
		assertEquals("", oEmail.getFrom());
		assertEquals("", oEmail.getUser());
		assertEquals("SeCret", oEmail.getPass());
	}
}
