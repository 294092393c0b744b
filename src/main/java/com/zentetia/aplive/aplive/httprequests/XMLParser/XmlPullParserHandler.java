/*
 * Turns XML responses into model objects using the XmlPullParser API: one method builds a
 * Recordings tree from a recording list, and the other builds an ExportProperties from a single
 * element. Each method walks the pull events in document order. It creates a model on a start tag
 * and copies that tag's attributes into it, and on end tags it links finished children into their
 * parent. Element names are matched case-insensitively and attributes are stored as raw strings,
 * so a missing attribute leaves null. Parse and I/O errors are logged and swallowed, and whatever
 * was built so far, possibly null, is returned.
 */
package com.zentetia.aplive.aplive.httprequests.XMLParser;

import android.util.Log;

import com.zentetia.aplive.aplive.httprequests.XMLParser.models.ExportProperties;
import com.zentetia.aplive.aplive.httprequests.XMLParser.models.Recording;
import com.zentetia.aplive.aplive.httprequests.XMLParser.models.Recordings;
import com.zentetia.aplive.aplive.httprequests.XMLParser.models.Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no state besides the log tag, and each call builds its own parser, so one instance can
 * serve any number of calls.
 */
public class XmlPullParserHandler {
    private static final String TAG = "XmlPullParserHandler";

    /**
     * Expects a recordings root holding recording elements, each with at most one video element.
     * Nesting is tracked only through the latest Recording and Video objects, not a stack, so a
     * second video inside one recording replaces the first.
     */
    public Recordings parseRecordingList(InputStream inputStream) {
        int eventType = XmlPullParser.START_TAG;
        String tagname = "";
        String text = "";

        Recordings recordings = null;
        // Finished recordings gather here in document order and are handed to the Recordings
        // object only at its end tag, so a stream that fails midway returns a Recordings whose
        // list is still null.
        List<Recording> recordingOut = new ArrayList<>();
        Recording recording = null;
        Video video = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With a null namespace argument, getAttributeValue does not check the namespace, so
            // plain unprefixed attribute names match below.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // A null encoding lets the parser work out the character encoding from the stream and
            // its XML declaration.
            xpp.setInput(inputStream, null);

            // The first event is START_DOCUMENT, which falls to the default branch.
            eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, but only the tag branches read it.
                tagname = xpp.getName();
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagname.equalsIgnoreCase("recordings")) {
                            recordings = new Recordings();

                            // Both counts are kept as the strings sent, with no number parsing and
                            // no check against the list size.
                            recordings.setTotalnumberofrecordings(xpp.getAttributeValue(null, "totalnumberofrecordings"));
                            recordings.setNumberofrecordings(xpp.getAttributeValue(null, "numberofrecordings"));
                        } else if (tagname.equalsIgnoreCase("recording")) {
                            // Each recording start tag replaces the current Recording; its video
                            // is attached later, when the video end tag arrives.
                            recording = new Recording();

                            recording.setDiskid(xpp.getAttributeValue(null, "diskid"));
                            recording.setRecordingid(xpp.getAttributeValue(null, "recordingid"));
                            recording.setStarttime(xpp.getAttributeValue(null, "starttime"));
                            recording.setStarttimelocal(xpp.getAttributeValue(null, "starttimelocal"));
                            recording.setStoptime(xpp.getAttributeValue(null, "stoptime"));
                            recording.setStoptimelocal(xpp.getAttributeValue(null, "stoptimelocal"));
                            recording.setRecordingtype(xpp.getAttributeValue(null, "recordingtype"));
                            recording.setEventid(xpp.getAttributeValue(null, "eventid"));
                            recording.setEventtrigger(xpp.getAttributeValue(null, "eventtrigger"));
                            recording.setRecordingstatus(xpp.getAttributeValue(null, "recordingstatus"));
                            recording.setSource(xpp.getAttributeValue(null, "source"));
                            recording.setLocked(xpp.getAttributeValue(null, "locked"));

                        } else if (tagname.equalsIgnoreCase("video")) {
                            video = new Video();

                            video.setMimetype(xpp.getAttributeValue(null, "mimetype"));
                            video.setWidth(xpp.getAttributeValue(null, "width"));
                            video.setHeight(xpp.getAttributeValue(null, "height"));
                            video.setFramerate(xpp.getAttributeValue(null, "framerate"));
                            video.setResolution(xpp.getAttributeValue(null, "resolution"));
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing tags link objects upward. For example,
                        // <recordings><recording><video/></recording></recordings> sets the video
                        // on the recording, then adds the recording to the list, then sets the
                        // list on the Recordings.
                        if (tagname.equalsIgnoreCase("recordings")) {
                            // set list of recordings
                            recordings.setRecording(recordingOut);
                        } else if (tagname.equalsIgnoreCase("recording")) {
                            // add a recording
                            recordingOut.add(recording);
                        } else if (tagname.equalsIgnoreCase("video")) {
                            // set recordings' video
                            recording.setVideo(video);
                        }
                        break;
                    default:
                        break;
                }
                // next() advances one event at a time, and the loop stops once END_DOCUMENT is
                // reached.
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Errors end parsing early without rethrowing, so callers only see a partial or null
            // result.
            Log.d(TAG, "parseRecordingList() XmlPullParserException: " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "parseRecordingList() IOException: " + e);
            e.printStackTrace();
        }

        // Null when no recordings start tag was seen.
        return recordings;
    }

    /**
     * Reads only the attributes of an ExportProperties element and ignores every other element and
     * text. If that element occurs twice, the later one replaces the first.
     */
    public ExportProperties parseExportProperties(InputStream inputStream) {
        int eventType = XmlPullParser.START_TAG;
        String tagName;
        String text;

        ExportProperties exportProperties = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(inputStream, null);

            eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = xpp.getName();
                // Logs every event's name, which shows as null for text events.
                Log.d(TAG, "tagname: " + tagName);
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("ExportProperties")) {
                            exportProperties = new ExportProperties();
                            // Attribute names here are capitalised, unlike the recording list, and
                            // DiskId is not read, so getDiskId stays null for objects built here.
                            exportProperties.setRecordingId(xpp.getAttributeValue(null, "RecordingId"));
                            exportProperties.setExportFormat(xpp.getAttributeValue(null, "ExportFormat"));
                            exportProperties.setEstimatedFileSize(xpp.getAttributeValue(null, "EstimatedFileSize"));
                            exportProperties.setStarttime(xpp.getAttributeValue(null, "Starttime"));
                            exportProperties.setStoptime(xpp.getAttributeValue(null, "Stoptime"));
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    default:
                        break;
                }

                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            Log.d(TAG, "parseExportProperties() XmlPullParserException: " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "parseExportProperties() IOException: " + e);
            e.printStackTrace();
        }

        return exportProperties;
    }

    /**
     * Reads the whole stream line by line and appends a newline after each line. For example,
     * "a\r\nb" comes back as "a\nb\n", and the bytes are decoded with the platform default
     * charset.
     */
    private String inputStreamToString(InputStream is) throws IOException {
        String line = "";
        StringBuilder total = new StringBuilder();

        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        while ((line = rd.readLine()) != null) {
            total.append(line).append('\n');
        }

        return total.toString();
    }
}
