/*
 * Writes a token stream out as XML text on a Writer, dispatching on each token's kind number and
 * escaping text and attribute values as it goes. process() pulls tokens one at a time. Each
 * begin-element token hands control to processElement, which reads that element's namespace,
 * attribute and child tokens up to its end-element token, recursing for nested elements and for
 * full-node tokens, whose own source is opened, serialized and closed. Namespace scopes form a
 * chain, one per element, through which qualified names are resolved and missing prefixes
 * generated, while the generated-prefix counter and the set of used prefixes are shared by every
 * scope for the serializer's lifetime. The top-level iterator is not opened or closed here; the
 * caller does that around process().
 */
package com.bea.xquery.xdbc.util;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.parsers.Parser;
import com.bea.xquery.tokens.BeginAttributeToken;
import com.bea.xquery.tokens.BeginElementToken;
import com.bea.xquery.tokens.CommentToken;
import com.bea.xquery.tokens.FullNodeToken;
import com.bea.xquery.tokens.NamespaceToken;
import com.bea.xquery.tokens.PCDataToken;
import com.bea.xquery.tokens.PIToken;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.TextToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.impl.xpath.regex.ParseException;
import org.apache.xerces.impl.xpath.regex.RegularExpression;

/**
 * A uitility class that converts a token stream into XML representation
 * and write it to the given stream.
 */
public final class Serializer
{
	/**
	 * Passed to toArray so the key array comes back typed as String[].
	 */
	private final static String [] EmptyStrings = new String [0];

	private TokenIterator m_iterator;

	private Writer m_writer;

	/**
	 * Every prefix declared by a namespace token or generated so far; it is never cleared, so
	 * generated names keep avoiding earlier ones across later process() calls.
	 */
	private Set m_prefixes;

	/**
	 * Next number for a generated "ns<n>" prefix; it only grows, so a name rejected as taken is
	 * skipped for good.
	 */
	private int m_nsNum;

	private RegularExpression m_entityRegexp;

	/**
	 * Constructs a Serializer around a given token iterator
	 * and provide a Writer to write to.
	 */
	public Serializer(TokenIterator iterator, Writer writer)
	{
		m_iterator = iterator;
		m_writer = writer;
		
		m_prefixes = HashFactory.createSet();
		m_nsNum = 0;

		try
		{
			// Matches a complete reference such as "&amp;" or "&#38;"; because the run may be
			// empty, "&;" also matches.
			m_entityRegexp = new RegularExpression("&[#A-Za-z0-9]*;");
		}
		catch (ParseException e)
		{
			// A pattern that fails to compile stops the whole JVM with status -1 rather than
			// leaving m_entityRegexp null.
			System.out.println("can't init regexp!");
			System.exit(-1);
		}
	}

	/**
	 * With no writer, setWriter must be called before any process() call, since every token is
	 * written through m_writer.
	 */
	public Serializer(TokenIterator iterator)
	{
		this(iterator, null);
	}

	public Serializer(Writer writer)
	{
		this(null, writer);
	}

	public Serializer()
	{
		this(null, null);
	}

	/**
	 * Set a TokenIterator
	 */
	public synchronized void setIterator(TokenIterator iterator)
	{
		m_iterator = iterator;
	}

	/**
	 * Set a Writer
	 */
	public synchronized void setWriter(Writer writer)
	{
		m_writer = writer;
	}

	public synchronized TokenIterator getIterator()
	{
		return m_iterator;
	}

	public synchronized Writer getWriter()
	{
		return m_writer;
	}

	/**
	 * Checks only up to the first ';' after offset. In "a &lt; b" at offset 2 the candidate is
	 * "&lt;" and matches; in "A & B; C" it is "& B;" and does not.
	 */
	private boolean isEntity(String s, int offset)
	{
		int semicolon = s.indexOf(';', offset);

		// The '&' sits at offset and comes before the ';', so any ';' found is at index 1 or
		// later; -1 (no ';' left) means no entity.
		if (semicolon > 0)
		{
			return m_entityRegexp.matches(s.substring(offset, semicolon + 1));
		}
		return false;
	}

	private String normalize(String s, boolean attribute)
	{
		// first pass: find something to escape
		boolean isSimple = true;

		// The first pass only looks for a character that needs escaping; when none is found the
		// input string itself is returned and no buffer is built.
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);

			if (c == '<' || c == '>' || c == '&' ||
				(attribute && (c == '"' || c == '\'')))
			{
				isSimple = false;
				break;
			}
		}

		if (isSimple)
		{
			return s;
		}
		else
		{
			// For example, with attribute true, say "x" & 'y' becomes &quot;x&quot; &amp;
			// &apos;y&apos;, and with attribute false both kinds of quote are kept as they are.
			StringBuffer res = new StringBuffer();

			for (int i = 0; i < s.length(); i++)
			{
				char c = s.charAt(i);

				switch (c)
				{
					case '"':
						// escape only in attributes
						if (attribute)
						{
							res.append("&quot;");
						}
						else
						{
							res.append(c);
						}
						break;

					case '&':
						// see if is it already en entity
						if (isEntity(s, i))
						{
							res.append(c);
						}
						else
						{
							res.append("&amp;");
						}
						break;

					case '\'':
						if (attribute)
						{
							res.append("&apos;");
						}
						else
						{
							res.append(c);
						}
						break;

					case '<':
						res.append("&lt;");
						break;

					case '>':
						res.append("&gt;");
						break;

					default:
						res.append(c);
				}
			}
			return res.toString();
		}
	}

	/**
	 * Process the TokeIterator
	 *
	 * @exception IOException
	 */
	public final void process() throws IOException, XQRLException
	{
		// Works on m_iterator as last set; a null iterator fails on the first next() call.
		process(m_iterator);
	}

	/**
	 * Process the given TokeIterator
	 *
	 * @exception IOException
	 */
	public final void process(TokenIterator iterator)
		throws IOException, XQRLException
	{
		// Passing no namespace scope makes top-level attributes print in the name@uri form used by
		// printAttribute.
		process(iterator, null);
	}

	/**
	 * Synchronized on this serializer for the whole walk, so calls from other threads wait until
	 * it ends; the nested calls made for full nodes re-enter the lock they already hold.
	 */
	private synchronized void process(TokenIterator iterator, Namespaces ns)
		throws IOException, XQRLException
	{
		Token last = null;
		Token t;
		while ((t = iterator.next()) != null)
		{
			switch (t.getKind())
			{
				case 1: // begin element
					processElement(iterator, ns, (BeginElementToken)t);
					break;

				case 2: // begin attribute
					printAttribute(iterator, ns, (BeginAttributeToken)t);
					break;

				case 3: // begin document
					m_writer.write("<?xml version=\"1.0\"?>\n");
					break;

				// Kind 6 writes nothing and only flushes the writer.
				case 6:
					m_writer.flush();
					break;

				case 7: // comment
					processComment((CommentToken)t);
					break;

				case 8: // namespace
					m_writer.write(t.toString());
					break;

				case 9: // processing instruction
					processProcInst((PIToken)t);
					break;

				case 10: // text
					m_writer.write(normalize(((TextToken)t).getContent().toString(), false));
					break;

				case 19: // PCDATA
					// At top level PCDATA is written as its toString() with no escaping, while
					// inside an element it goes through normalize.
					m_writer.write(((PCDataToken)t).toString());
					break;

				case 32: // full node
					m_writer.flush();
					// The writer is flushed before the nested source is walked, and the finally
					// block closes that source even when serialization of it throws.
					TokenIterator tokens = ((FullNodeToken)t).getSource();
					tokens.open();
					try
					{
						process(tokens, ns);
					}
					finally
					{
						tokens.close();
					}
					break;

				default:
					if (Token.Kind.isSimple(t))
					{
						// Two simple tokens in a row are separated by one space, so "1" followed
						// by "2" comes out as "1 2"; last holds whatever token came just before,
						// so a complex token in between drops the space.
						if (last != null && Token.Kind.isSimple(last))
						{
							m_writer.write(' ');
						}
						m_writer.write(t.toString());
					}
					else
					{
						throw new XQRLUserException(6504, "unexpected token: " + Token.Kind.toString(t.getKind()));
					}
			}
			last = t;
		}
		// The flush at the end of each walk, nested or not, pushes buffered output such as a
		// PrintWriter's to the target.
		m_writer.flush();
	}

	private void processElement(TokenIterator iterator, Namespaces ns, BeginElementToken e)
		throws IOException, XQRLException
	{
		QNameToken qName = e.getQName();

		// Each element gets its own scope chained to the enclosing one, so its declarations and
		// generated prefixes are written on this start tag only and go out of use after its end
		// tag.
		ns = new Namespaces(ns);

		processNamespaces(iterator, ns);

		// The name and the attributes must be written before ns.process(): a prefix generated
		// for them is stored in this scope and so gets its xmlns declaration.
		m_writer.write("<" + ns.getQualifiedName(qName));

		processAttributes(iterator, ns);

		ns.process();

		Token t;
		// The '>' of the start tag is put off until the first child token arrives, so an element
		// whose next token is its end token becomes "<a/>" and one with text becomes "<a>x</a>".
		boolean emptyElement = true;

		// 4 is the end element token
		while ((t = iterator.next()) != null && t.getKind() != 4)
		{
			if (emptyElement)
			{
				m_writer.write(">");
				emptyElement = false;
			}

			switch (t.getKind())
			{
				case 1: // begin element
					processElement(iterator, ns, (BeginElementToken)t);
					break;

				case 10: // text
					m_writer.write(normalize(((TextToken)t).getContent().toString(), false));
					// skip the simple tokens that follow the text
					while (Token.Kind.isSimple(iterator.peekNext()))
					{
						// Simple tokens directly after a text token are consumed here and never
						// written.
						iterator.next();
					}
					break;

				case 19: // PCDATA
					m_writer.write(normalize(((PCDataToken)t).toString(), false));
					break;

				case 7: // comment
					processComment((CommentToken)t);
					break;

				case 9: // processing instruction
					processProcInst((PIToken)t);
					break;

				case 32: // full node
					m_writer.flush();
					TokenIterator tokens = ((FullNodeToken)t).getSource();
					tokens.open();
					try
					{
						process(tokens, ns);
					}
					finally
					{
						tokens.close();
					}
					break;

				default:
					// should not happen, the component tokens are properly nested
					throw new XQRLUserException(6504, "unexpected token: " + Token.Kind.toString(t.getKind()));
			}
		}
		// The loop ends on end of input or an end-element token, so this throws 6504 only when
		// input ran out first.
		if (t == null || t.getKind() != 4)
		{
			throw new XQRLUserException(6504, "expecting END_ELEMENT, got: " + (t == null ? "end of input" : Token.Kind.toString(t.getKind())));
		}
		if (emptyElement)
		{
			m_writer.write("/>");
		}
		else
		{
			// The end tag resolves the name again; the prefix was stored in this scope, so it
			// matches the start tag.
			m_writer.write("</" + ns.getQualifiedName(qName) + ">");
		}
	}

	private void processNamespaces(TokenIterator iterator, Namespaces ns)
         throws XQRLException
	{
		Token t;

		// 8 is the namespace token
		while ((t = iterator.peekNext()) != null && t.getKind() == 8)
		{
			t = iterator.next();
			QNameToken q = ((NamespaceToken)t).getQName();
			String prefix = q.getName().toString();
			// Any prefix that comes back null becomes "", which Namespaces.process writes as a
			// default xmlns declaration.
			if (prefix == null)
			{
				prefix = "";
			}
			ns.setNamespace(prefix, q.getURI().toString());
		}
	}

	private void printAttribute(TokenIterator iterator, Namespaces ns, BeginAttributeToken t)
		throws IOException, XQRLException
	{
		QNameToken a = t.getQName();

		if (ns != null)
		{
			//ns != null asserts we're a real attribute
			m_writer.write(
				" " + ns.getQualifiedName(a) + "=\"");
		}
		else
		{
			// With no scope, attributes print as name@uri="..." with no leading space, since no
			// namespace declarations are available.
			m_writer.write(
				a.getName().toString() + (a.getURI() != null ? '@' + a.getURI().toString() : "") + "=\"");
		}
		boolean isList = false;

		// 5 is the end attribute token
		while (iterator.peekNext().getKind() != 5)
		{
			// Each value token before the end-attribute token is escaped for an attribute, and
			// several are joined with single spaces, so tokens 1, 2, 3 give "1 2 3".
			String value = normalize(iterator.next().toString(), true);

			if (isList)
			{
				m_writer.write(" " + value);
			}
			else
			{
				m_writer.write(value);
				isList = true;
			}
		}
		m_writer.write("\"");
		// Consumes the end-attribute token so the caller's next peek sees what follows the
		// attribute.
		iterator.next();
	}

	private void processAttributes(TokenIterator iterator, Namespaces ns)
		throws IOException, XQRLException
	{
		TokenIterator parentIterator;
		Token t;
		// attributes come as begin attribute tokens (2) or full nodes (32) wrapping one
		while (
			((t = iterator.peekNext()) != null &&
				t.getKind() == 2) ||
				(t.getKind() == 32 &&
					((FullNodeToken)t).getBeginKind() == 2))
		{
			t = iterator.next();
			if (t.getKind() == 32)
			{
				// An attribute wrapped in a full node is read from that node's own source; the
				// outer iterator is swapped out and restored after the attribute is printed.
				parentIterator = iterator;
				iterator = ((FullNodeToken)t).getSource();
				iterator.open();
				t = iterator.next();
				printAttribute(iterator, ns, (BeginAttributeToken)t);
				iterator.close();
				iterator = parentIterator;
			}
			else
			{
				printAttribute(iterator, ns, (BeginAttributeToken)t);
			}
		}
	}

	private void processComment(CommentToken c) throws IOException, XQRLException
	{
		m_writer.write("<!--" + c.getContent().toString() + "-->");
	}

	private void processProcInst(PIToken p) throws IOException, XQRLException
	{
		m_writer.write(
			"<?" + p.getQName().getName().toString() +
			" " + p.getContent().toString() + "?>");
	}

	private class Namespaces
	{
		private Namespaces parent;

		private Map ns;

		public Namespaces(Namespaces parent)
		{
			ns = HashFactory.createMap();
			this.parent = parent;
		}

		public void setNamespace(String prefix, String uri)
		{
			// The map is keyed by URI, so a second prefix declared for the same URI in one scope
			// replaces the first.
			ns.put(uri, prefix);
			m_prefixes.add(prefix);
		}

		private String createPrefix()
		{
			String pfx;
			do
			{
				pfx = "ns" + (m_nsNum++);
			} while (m_prefixes.contains(pfx));
			m_prefixes.add(pfx);
			return pfx;
		}

		/**
		 * Parent scopes are searched with create false, so a missing prefix is generated only
		 * once, in the innermost scope. For example, an unbound URI u gives "ns0" (if not taken),
		 * stored here, and this scope's process() then writes xmlns:ns0="u".
		 */
		private String getPrefix(String uri, boolean create)
		{
			String prefix = (String)ns.get(uri);

			if (prefix != null)
			{
				return prefix;
			}
			else if (parent != null)
			{
				prefix = parent.getPrefix(uri, false);
				if (prefix == null && create)
				{
					prefix = createPrefix();
					// store the prefix in our scope
					ns.put(uri, prefix);
				}
				return prefix;
			}
			else if (create)
			{
				prefix = createPrefix();
				ns.put(uri, prefix);
				return prefix;
			}
			else
			{
				return null;
			}
		}

		public String getPrefix(String uri)
		{
			return getPrefix(uri, true);
		}

		public String getQualifiedName(QNameToken q)
		{
			String p;

			if (q.hasURI())
			{
				p = getPrefix(q.getURI().toString());
			}
			else
			{
				p = null;
			}

			// A name without a URI and one whose prefix is "" (a default namespace) are both
			// written without a prefix.
			if (p == null || p.length() <= 0)
			{
				// name in default namespace
				return q.getName().toString();
			}
			else
			{
				// anything else
				return p + ":" + q.getName().toString();
			}
		}

		/**
		 * Writes declarations only for entries in this scope, in the map's key order; mappings
		 * inherited from parent scopes are not declared again.
		 */
		public void process() throws IOException
		{
			String[] uris = (String[])ns.keySet().toArray(EmptyStrings);
			for (int i = 0; i < uris.length; i++)
			{
				String prefix = (String)ns.get(uris[i]);
				if (prefix.length() > 0)
				{
					m_writer.write(
						" xmlns:" + prefix + "=\"" + uris[i] + "\"");
				}
				else
				{
					m_writer.write(" xmlns=\"" + uris[i] + "\"");
				}
			}
		}
	}

	// -------------------------------------------------------------------
	// DEBUG
	// -------------------------------------------------------------------

	public static final void main(String[] args) throws Exception
	{
		try
		{
			// Parses the file named by the first argument and writes it as XML to standard output;
			// any failure prints a stack trace.
			Context bc = new Context();
			FileReader fr = new FileReader(args[0]);
			BufferedReader br = new BufferedReader(fr, 8192);
			Parser p = Parser.createParser(br, bc);
			PrintWriter pw = new PrintWriter(System.out);
			Serializer s = new Serializer(pw);
			p.open();
			s.process(p);
			p.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
