/*
 * Reads the AndroidManifest.xml entry fully into memory and hands the bytes to the apk-parser
 * binary XML parser. The parser's XmlTranslator streamer rebuilds the manifest as textual XML.
 */
package com.veltevio.sdk.plugin.main.core;

import net.dongliu.apk.parser.parser.BinaryXmlParser;
import net.dongliu.apk.parser.parser.XmlTranslator;
import net.dongliu.apk.parser.struct.resource.ResourceTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Turns the APK's binary AndroidManifest.xml into XML text.
 */
public class ManifestReader {

	public static String read(ZipFile apk, ZipEntry entry) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = apk.getInputStream(entry);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The entry stream is closed even when reading fails; parsing afterwards works only on
			// the in-memory copy.
			in.close();
		}
		BinaryXmlParser parser = new BinaryXmlParser(ByteBuffer.wrap(out.toByteArray()), new ResourceTable());
		XmlTranslator translator = new XmlTranslator();
		// The translator must be attached before parse, since parse pushes every element to it.
		parser.setXmlStreamer(translator);
		parser.parse();
		return translator.getXml();
	}
}
