/*
 * Processing instruction node with a fixed target and changeable data; its node value is the data,
 * so getNodeValue and setNodeValue read and write the same field.
 */
package com.bea.xquery.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

final public class XQueryDOM_ProcessingInstruction extends XQueryDOM_Node
    implements ProcessingInstruction
{

  private String m_data;

  private final String m_target;

  /* package */XQueryDOM_ProcessingInstruction(XQueryDOM_Document owner,
      String target, String data)
  {
    super(owner);

    m_data = data;
    m_target = target;
  }

  public Node cloneNode(boolean deep) throws DOMException
  {
    // A clone copies the owner, target and data and starts with no parent; the deep flag is not
    // consulted.
    return new XQueryDOM_ProcessingInstruction(
        (XQueryDOM_Document)getOwnerDocument(), getTarget(), getData());
  }

  public short getNodeType()
  {
    return PROCESSING_INSTRUCTION_NODE;
  }

  public String getTarget()
  {
    return m_target;
  }

  public String getData()
  {
    return m_data;
  }

  public void setData(String data) throws DOMException
  {
    m_data = data;
  }

  public String getNodeValue() throws DOMException
  {
    return getData();
  }

  public void setNodeValue(String value) throws DOMException
  {
    setData(value);
  }
}
