package nl.uu.science.coaching.background.parser;

public class ASTUnaryExpression extends SimpleNode {
	
	/** The sign of this UnaryExpression: +, -, or nothing (null). **/
	private Operator sign;


  public ASTUnaryExpression(int id) {
    super(id);
  }

  public ASTUnaryExpression(CoProcessConstraintParser p, int id) {
    super(p, id);
  }
  
  /**
   * Pass null for no sign; toString then prints only the base text.
   */
  public void setSign(Operator operator) {
  	this.sign = operator;
  }
  
  /** Returns the sign of this unary expression, or null if there is no sign. **/
  public Operator getSign() {
  	return sign;
  }
	
  /** Accept the visitor. **/
  public Object jjtAccept(CoProcessConstraintParserVisitor visitor, Object data) {
    // Double dispatch reaches the visitor's Unary overload.
    return visitor.visit(this, data);
  }
  
  @Override
  public String toString(String prefix) {
    return sign == null ? super.toString(prefix) : super.toString(prefix) + " {" + sign.name() + "}";
  }

}
