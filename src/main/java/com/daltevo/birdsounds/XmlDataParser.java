/*
 * Downloads an XML document from a URL and rebuilds the shared BirdsSounds.appsList from it,
 * fetching each entry's image as a Bitmap over the network. parseXmlData walks pull-parser events.
 * An "apps" start tag creates a fresh list, and an "app" start tag begins a new App. Child
 * "image", "name" and "url" tags fill that App, and the matching "app" end tag appends it. Parsing
 * stops at the root end tag or at the end of the document, and the reader is closed afterwards.
 */
package com.daltevo.birdsounds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlDataParser {

	private XmlPullParserFactory factory;
	private XmlPullParser xmlPullParser;
	private URL dataUrl;
	private URLConnection connection;
	private InputStreamReader inputStreamReader;
	
	private int eventType;
	private App data;
	private String tagName;
	private boolean done=false;
	
	private String rootNode;
	private String referenceNode;
	private String appicon;
	private String appname;
	private String appurl;
	
	public void parseXmlData(String dataurl){
		try {
			// root and child nodes (xml)
			rootNode="apps";
			referenceNode="app";
			appicon="image";
			appname="name";
			appurl="url";

			Log.i("Parsing:", "Connecting to website");

			// setting up the parser
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();

			// creating and opening connection to the site
			dataUrl=new URL(dataurl);
			connection=dataUrl.openConnection();
			connection.setUseCaches(false);
			// 30000 ms is a 30-second limit on establishing the connection only; no read timeout
			// is set here.
			connection.setConnectTimeout(30000);

			inputStreamReader=new InputStreamReader(connection.getInputStream());

			xmlPullParser.setInput(inputStreamReader);

			// getting the first or root event
			Log.i("Parsing:", "start parsing");
			eventType=xmlPullParser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT && !done){
				
				switch(eventType){
				// start of the document, nothing to read yet
				case XmlPullParser.START_DOCUMENT:
					break;

				// getting the data from the rest of the tags
				case XmlPullParser.START_TAG:
					try {
					tagName=xmlPullParser.getName();
					if(tagName.equalsIgnoreCase(rootNode)){
						// A new list replaces the old one, so entries from any earlier parse are
						// dropped.
						BirdsSounds.appsList = new ArrayList<App>();
					}else 
					if(tagName.equalsIgnoreCase(referenceNode)){
						data= new App();
					} else 
					if(tagName.equalsIgnoreCase(appicon)){
						// nextText moves the parser to this element's END_TAG, so the END_TAG case
						// never sees image, name or url; the next() at the loop's end steps past
						// it.
						data.setImage(getBitmapFromURL(xmlPullParser.nextText()));
					} else 
					if(tagName.equalsIgnoreCase(appname)){
						data.setAppName(xmlPullParser.nextText());
					}  else 
					if(tagName.equalsIgnoreCase(appurl)){
						data.setAppUrl(xmlPullParser.nextText());
					}
					} catch (Exception e) {
						if(tagName.equalsIgnoreCase(rootNode)){
							BirdsSounds.appsList = new ArrayList<App>();
						}else {
							if(tagName.equalsIgnoreCase(referenceNode)){
								data= new App();
							}else 
							if(tagName.equalsIgnoreCase(appicon)){
								data.setImage(null);
							} else 
							if(tagName.equalsIgnoreCase(appname)){
								data.setAppName(xmlPullParser.nextText());
							}  else 
							if(tagName.equalsIgnoreCase(appurl)){
								data.setAppUrl(xmlPullParser.nextText());
							}
							Log.e("Exception in parsing data", String.valueOf(e.getMessage()));
						}
					}
					break;
					

				// getting any of the tags end
				case XmlPullParser.END_TAG:
					// If there is no name, tagName keeps the last tag seen.
					if (xmlPullParser.getName() != null){
						tagName=xmlPullParser.getName();
					}

					// end of an app entry: adding its data to the list
					if(tagName.equalsIgnoreCase(referenceNode)){
						// The App is added even when some child tags were missing, leaving those
						// fields unset.
						BirdsSounds.appsList.add(data);
						data=null;
						Log.i("Parsing:", BirdsSounds.appsList.size() + "");
					}

					// end of the root tag: stop parsing
					else if(tagName.equalsIgnoreCase(rootNode)){
						done=true;
					}
					break;
				}
				eventType=xmlPullParser.next();
			}
			Log.i("Parsing:", "end parsing");
			Log.i("List size:", BirdsSounds.appsList.size() + "");
		} catch (Exception e) {
			Log.i("Parsing:", "exception in parsing");
			Log.e("in XMLDataParse", String.valueOf(e.getMessage()));
		} finally {
			try {
				if (inputStreamReader != null)
					inputStreamReader.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Returns null on an IOException, or when BitmapFactory cannot decode the bytes as an image.
	 */
	private Bitmap getBitmapFromURL(String strUrl) {
	    try {
	        URL url = new URL(strUrl);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
}
