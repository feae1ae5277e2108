/*
 * Text node whose character data is passed to the shared character-data base; cloning makes a
 * parentless copy with the same owner and data, and splitting is refused with NOT_SUPPORTED_ERR.
 */
package com.bea.xquery.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XQueryDOM_Text extends XQueryDOM_CharacterData
    implements Text
{

  /* package */XQueryDOM_Text(XQueryDOM_Document owner, String data)
  {
    super(owner, data);
  }

  public Node cloneNode(boolean deep) throws DOMException
  {
    return new XQueryDOM_Text((XQueryDOM_Document)getOwnerDocument(), getData());
  }

  public short getNodeType()
  {
    return TEXT_NODE;
  }

  public Text splitText(int offset) throws DOMException
  {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
        "Modification not supported");
  }

}
