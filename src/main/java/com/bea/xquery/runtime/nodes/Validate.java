/*
 * Checks each item of the first argument against an XML schema read from the location in the
 * second argument, and returns the first argument unchanged. The schema is compiled once into a
 * validator. Each node's tokens are then copied out, serialized to text through a Constant
 * iterator and the Serializer, and the text is validated. A non-node item, a schema that fails to
 * load or a node that fails validation raises a user error, which stops at the first bad item.
 */
package com.bea.xquery.runtime.nodes;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.runtime.core.Constant;
import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * validate(e, "schema location"): e, when each of its elements is valid against the XML schema
 * at the location, which the connection's entity resolver resolves (else it is a file); an
 * element that is not valid is an error.
 */
public class Validate extends ItemIterator
{
  public Validate(Context context, TokenIterator[] args)
  {
    super(context, args);
  }

  protected ItemList evaluate(ItemList[] a) throws XQRLException
  {
    // Only the first item of the location argument is read.
    String location = a[1].atomize(0).toString();
    javax.xml.validation.Validator validator;
    try {
      // With no entity resolver, or when it returns null, the location is opened as a file path.
      InputSource in = getContext().getEntityResolver() == null ? null
                       : getContext().getEntityResolver().resolveEntity(null, location);
      StreamSource src = in == null ? new StreamSource(new FileInputStream(location), location)
                                    : new StreamSource(in.getByteStream(), location);
      validator = SchemaFactory.newDefaultInstance().newSchema(src).newValidator();
    } catch (SAXException e) {
      throw new XQRLUserException(4510, location, e.getMessage());
    } catch (IOException e) {
      throw new XQRLUserException(4510, location, e.toString());
    }
    for (int i = 0; i < a[0].size(); i++) {
      if (!a[0].isNode(i)) throw new XQRLUserException(4511, a[0].first(i), "not a node");
      // The node spans start to end in the shared buffer. Copying just those tokens lets Constant
      // replay this node alone.
      Token[] tokens = new Token[a[0].end(i) - a[0].start(i)];
      for (int j = 0; j < tokens.length; j++) tokens[j] = a[0].getBuffer().get(a[0].start(i) + j);
      StringWriter w = new StringWriter();
      Constant it = new Constant(getContext(), tokens);
      it.open();
      try {
        new Serializer(it, w).process();
        validator.validate(new StreamSource(new StringReader(w.toString())));
      } catch (SAXException e) {
        throw new XQRLUserException(4511, w, e.getMessage());
      } catch (IOException e) {
        throw new XQRLUserException(4511, w, e.toString());
      } finally {
        // Closing in finally releases the iterator whether validation passes or throws.
        it.close();
      }
    }
    return a[0];
  }
}
