/*
 * Pulls text out of XML envelopes with a pull parser created per call. unwrapMessage returns the
 * text of a root message element, and wrapEncryptedData collects, in document order, the cipher
 * values under each dsig:KeyInfo and each direct xenc:CipherData child of a root
 * xenc:EncryptedData. Each read method is entered on its element's START_TAG, which require
 * checks, and returns on that element's END_TAG, so the caller's loop continues with next(). skip
 * consumes any other element whole.
 */
package com.talrino.mobile.mapp.bridge;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser for the encrypted XML envelopes. Namespace processing is turned off, so tags
 * are matched by their prefixed names (e.g. "xenc:CipherData").
 */
public class CryptoXMLParser {
    /**
     * A null namespace makes each require call check only the event type and the tag name.
     */
    final String ns = null;

    private final String XML_TAG_MESSAGE = "message";
    private final String XML_TAG_CIPHER_VALUE = "xenc:CipherValue";
    private final String XML_TAG_CIPHER_DATA = "xenc:CipherData";
    private final String XML_TAG_ENCRYPTED_DATA = "xenc:EncryptedData";
    private final String XML_TAG_ENCRYPTED_KEY = "xenc:EncryptedKey";
    private final String XML_TAG_ENCRYPTION_METHOD = "xenc:EncryptionMethod";
    private final String XML_TAG_X509_DATA = "dsig:X509Data";
    private final String XML_TAG_KEY_INFO = "dsig:KeyInfo";
    private final String XML_TAG_X509_ISSUER_SERIAL = "dsig:X509IssuerSerial";
    private final String XML_TAG_X509_ISSUER_NAME = "dsig:X509IssuerName";

    static CryptoXMLParser cryptoXMLParser;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static CryptoXMLParser getInstance() {
        if (cryptoXMLParser == null) {
            cryptoXMLParser = new CryptoXMLParser();
        }
        return cryptoXMLParser;
    }

    /**
     * Returns the text of the xenc:CipherValue child (the last one if there are several), or null
     * if there is none. Each child is read whole, so the first END_TAG the loop meets closes
     * xenc:CipherData itself.
     */
    private String readCipherData(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_CIPHER_DATA);

        String cipherValue = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            if (parser.getName().equals(XML_TAG_CIPHER_VALUE))
                cipherValue = readCipherValue(parser);
            else
                skip(parser);
        }
        return cipherValue;
    }

    private String readCipherValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_CIPHER_VALUE);
        // readText ends on the closing tag for both text and empty content. A nested element makes
        // the check below throw.
        String cipherValue = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, XML_TAG_CIPHER_VALUE);

        return cipherValue;
    }

    /**
     * Same loop one level up: returns null unless an xenc:CipherData child exists.
     */
    private String readEncryptedKey(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_ENCRYPTED_KEY);

        String apiKey = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            if (parser.getName().equals(XML_TAG_CIPHER_DATA))
                apiKey = readCipherData(parser);
            else
                skip(parser);
        }
        return apiKey;
    }

    private String readKeyInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_KEY_INFO);

        String apiKey = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            if (parser.getName().equals(XML_TAG_ENCRYPTED_KEY))
                apiKey = readEncryptedKey(parser);
            else
                skip(parser);
        }
        return apiKey;
    }

    /**
     * For <x>abc</x> it returns "abc" with the parser on </x>. For <x/> the first next() already
     * yields END_TAG, so it returns the empty string.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * depth counts open elements: for <a><b/></a> it goes 1, 2, 1, 0 and stops on </a>. Throws
     * IllegalStateException unless entered on a START_TAG.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG)
            throw new IllegalStateException();
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Returns the text of a root message element, or the empty string if that element is empty.
     * Any other root, or a nested element, throws XmlPullParserException.
     */
    public String unwrapMessage(String xml) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        parser.nextTag();

        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_MESSAGE);
        String message = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, XML_TAG_MESSAGE);

        return message;
    }

    /**
     * For a root holding KeyInfo then CipherData, the list is [key value, data value]. Other
     * children are skipped, an entry is null when its nested value is missing, and the list is
     * empty if neither child occurs.
     */
    public List wrapEncryptedData(String xml) throws XmlPullParserException, IOException {
        List<String> keyInfoAndCipherData = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();

        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        parser.nextTag();

        parser.require(XmlPullParser.START_TAG, ns, XML_TAG_ENCRYPTED_DATA);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();

            if (name.equals(XML_TAG_KEY_INFO))
                keyInfoAndCipherData.add(readKeyInfo(parser));
            else if (name.equals(XML_TAG_CIPHER_DATA))
                keyInfoAndCipherData.add(readCipherData(parser));
            else
                skip(parser);
        }

        return keyInfoAndCipherData;
    }
}
