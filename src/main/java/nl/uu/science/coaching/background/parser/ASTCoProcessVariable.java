/*
 * Parse-tree node naming a co-process variable by a path string and, optionally, an index into a
 * structured variable; toString picks its format by whether the index is set.
 */
package nl.uu.science.coaching.background.parser;

public class ASTCoProcessVariable extends SimpleNode {
	
  /** The path to the CoProcessVariable as a String. **/
	private String path;
	
	/** The index in the structured variable, if relevant. **/
	private String index;

	
  public ASTCoProcessVariable(int id) {
    super(id);
    path = "";
  }

  /**
   * Unlike the int constructor, this one leaves path null until setPath is called.
   */
  public ASTCoProcessVariable(CoProcessConstraintParser p, int id) {
    super(p, id);
  }
	
  /** Accept the visitor. **/
  public Object jjtAccept(CoProcessConstraintParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
  
  public String getPath() {
  	return this.path;
  }
  
  public void setPath(String path) {
  	this.path = path;
  }
  
  public String getIndex() {
  	return this.index;
  }
  
  public void setIndex(String index) {
  	this.index = index;
  }
  
  @Override
  public String toString(String prefix) {
  	// With path a.b and index 2 this appends " {a.b[2]}"; with no index it prints the path in
  	// brackets, followed by the node's value in quotes.
  	if(index != null)
  	  return super.toString(prefix) + " {" + path + "[" + index + "]}";
  	else
  		return super.toString(prefix) + " [" + path + "] = '" + value + "'";
  }
  
}
