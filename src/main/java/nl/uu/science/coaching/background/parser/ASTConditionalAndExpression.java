/*
 * Parse-tree node for a conditional-and expression. It may hold an Operator, set through
 * setOperator, and toString prints that operator's name after the base text.
 */
package nl.uu.science.coaching.background.parser;

public class ASTConditionalAndExpression extends SimpleNode {
	
	private Operator operator;

	
  public ASTConditionalAndExpression(int id) {
    super(id);
  }

  public ASTConditionalAndExpression(CoProcessConstraintParser p, int id) {
    super(p, id);
  }
	
  /** Accept the visitor. **/
  public Object jjtAccept(CoProcessConstraintParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
  
  public void setOperator(Operator operator) {
  	this.operator = operator;
  }
  
  public Operator getOperator() {
  	return operator;
  }
	
  @Override
  public String toString(String prefix) {
  	// A null operator prints only the base text; otherwise " {" plus operator.name() plus "}"
  	// follows it.
  	if(operator == null) return super.toString(prefix);
  	else return super.toString(prefix) + " {" + operator.name() + "}";
  }

}
