/*
 * Parses the unpacked countries XML into a Country on a background thread, deletes the XML file
 * once parsing succeeds, and reports through the ParseTask listener.
 */
package eu.europa.ec.ehic.tasks;

import android.content.Context;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.parser.Country;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ParseCountriesTask extends ParseTask
{
	private File file = new File(EHICApplication.getInstance().getRootDirectory() + "/countries/EHIC-Countries.xml");
	
	private Country country;
	
	public ParseCountriesTask(Context context, ParseTask.OnParseListener listener)
	{
		super(listener);
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		country = new Country();
		
		try
		{
			// Only XML pull and IO errors are caught here; they turn into a false result.
			country.parseXML(file);
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
			return false;
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		
		Log.v(this.getClass().getName(), "Done parsing");
		// Deleting only after a full parse keeps the file in place when parsing fails.
		file.delete();
		return true;
	}
	
	/**
	 * Null until the background step has run.
	 */
	public Country getCountry()
	{
		return country;
	}
}
