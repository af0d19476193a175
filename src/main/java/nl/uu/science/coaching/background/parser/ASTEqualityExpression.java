/*
 * Parse-tree node for an equality expression. It may hold an Operator, given through setOperator,
 * and toString appends that operator's name.
 */
package nl.uu.science.coaching.background.parser;

public class ASTEqualityExpression extends SimpleNode {
	
	private Operator operator;

  public ASTEqualityExpression(int id) {
    super(id);
  }

  public ASTEqualityExpression(CoProcessConstraintParser p, int id) {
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
  	// If no operator is set, the base text stands alone; otherwise " {" plus operator.name() plus
  	// "}" is added.
  	if(operator == null) return super.toString(prefix);
  	else return super.toString(prefix) + " {" + operator.name() + "}";
  }

}
