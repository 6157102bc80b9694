/*
 * Prints a desktop file's document as plain text on the default print service. The service is
 * looked up first, so a missing printer fails before the document is read. Read failures are
 * rethrown as a PrintException wrapping the cause, and the whole text is sent as one job named
 * after the document.
 */
package com.mitebex.apex.toolkit.scriptide.util;

import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopFile;

import java.io.IOException;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Prints the text of a desktop file on the default printer.
 */
public class PrintUtility
{
	public void print(String docName, DesktopFile file) throws PrintException
	{
		PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		if (service == null)
		{
			throw new PrintException(StandardMessages.newInstance("printutility_NoPrinter", docName));
		}
		String text;
		try
		{
			Document doc = file.getDoc();
			text = doc.getText(0, doc.getLength());
		}
		catch (IOException | BadLocationException x)
		{
			throw new PrintException(x);
		}
		HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		attributes.add(new JobName(docName, null));
		service.createPrintJob().print(new SimpleDoc(text, DocFlavor.STRING.TEXT_PLAIN, null), attributes);
	}
}
