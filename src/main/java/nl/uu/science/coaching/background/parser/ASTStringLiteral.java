/*
 * Node for a string literal; unlike the other literal nodes it keeps the inherited printing and
 * only adds visitor dispatch.
 */
package nl.uu.science.coaching.background.parser;

public class ASTStringLiteral extends SimpleNode {
	
  public ASTStringLiteral(int id) {
    super(id);
  }

  public ASTStringLiteral(CoProcessConstraintParser p, int id) {
    super(p, id);
  }
	
  /** Accept the visitor. **/
  public Object jjtAccept(CoProcessConstraintParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
