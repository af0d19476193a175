/*
 * Parse-tree node for a floating-point literal; toString shows its stored value after the base
 * text.
 */
package nl.uu.science.coaching.background.parser;

public class ASTFloatingPointLiteral extends SimpleNode {

  public ASTFloatingPointLiteral(int id) {
    super(id);
  }

  public ASTFloatingPointLiteral(CoProcessConstraintParser p, int id) {
    super(p, id);
  }

  /** Accept the visitor. **/
  public Object jjtAccept(CoProcessConstraintParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
  
  @Override
  public String toString(String prefix) {
    // jjtGetValue() must be non-null when this runs, or it throws NullPointerException.
    return super.toString(prefix) + " {" + jjtGetValue().toString() + "}";
  }
}
