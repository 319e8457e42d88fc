package com.amazon.s3;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** Stand-in for the S3 client's response: the answer is read from its connection. */
public class Response {
  public HttpURLConnection connection;

  public Response(HttpURLConnection connection) {
    this.connection = connection;
  }

  /** The text of each element with the given name in the XML body of a 200 answer. */
  List<String> elementTexts(String name) throws IOException {
    if (connection.getResponseCode() != 200) {
      return null;
    }
    List<String> texts = new ArrayList<String>();
    try (InputStream in = connection.getInputStream()) {
      NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getElementsByTagName(name);
      for (int i = 0; i < nodes.getLength(); i++) {
        texts.add(nodes.item(i).getTextContent());
      }
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException(e);
    }
    return texts;
  }
}
