package nl.uu.science.coaching.background.parser;

public class ASTUnaryExpression extends SimpleNode {
	
	/** The operator (* or /) that precedes this operand in a multiplication, or nothing (null). **/
	private Operator operator;


  public ASTUnaryExpression(int id) {
    super(id);
  }

  public ASTUnaryExpression(CoProcessConstraintParser p, int id) {
    super(p, id);
  }
  
  /**
   * Pass null for no operator; toString then prints only the base text.
   */
  public void setOperator(Operator operator) {
  	this.operator = operator;
  }
  
  /** Returns the operator that precedes this operand, or null if there is none. **/
  public Operator getOperator() {
  	return operator;
  }
	
  /** Accept the visitor. **/
  public Object jjtAccept(CoProcessConstraintParserVisitor visitor, Object data) {
    // Double dispatch reaches the visitor's Unary overload.
    return visitor.visit(this, data);
  }
  
  @Override
  public String toString(String prefix) {
    return operator == null ? super.toString(prefix) : super.toString(prefix) + " {" + operator.name() + "}";
  }

}
