/*
 * Parse-tree node for an enumerated literal whose value is printed by the no-argument toString.
 */
package nl.uu.science.coaching.background.parser;

public class ASTEnumeratedLiteral extends SimpleNode {
	
  public ASTEnumeratedLiteral(int id) {
    super(id);
  }

  public ASTEnumeratedLiteral(CoProcessConstraintParser p, int id) {
    super(p, id);
  }
	
  /** Accept the visitor. **/
  public Object jjtAccept(CoProcessConstraintParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
  
  @Override
  public String toString() {
    // jjtGetValue() must be non-null here, or this throws NullPointerException.
    return super.toString() + " {" + jjtGetValue().toString() + "}";
  }
  
}
