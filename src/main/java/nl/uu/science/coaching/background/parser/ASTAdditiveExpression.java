/*
 * Parse-tree node for an additive expression that may carry an Operator, given through
 * setOperator; toString adds the operator's name to the node's base text.
 */
package nl.uu.science.coaching.background.parser;

public class ASTAdditiveExpression extends SimpleNode {
	
	private Operator operator;

  public ASTAdditiveExpression(int id) {
    super(id);
  }

  public ASTAdditiveExpression(CoProcessConstraintParser p, int id) {
    super(p, id);
  }

  public void setOperator(Operator operator) {
  	this.operator = operator;
  }
 
  public Operator getOperator() {
  	return operator;
  }
	
  /** Accept the visitor. **/
  public Object jjtAccept(CoProcessConstraintParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  @Override
  public String toString(String prefix) {
  	// With no operator only the base text is printed; otherwise " {" plus operator.name() plus "}"
  	// is appended.
  	if(operator == null) return super.toString(prefix);
  	else return super.toString(prefix) + " {" + operator.name() + "}";
  }
}
