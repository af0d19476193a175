/*
 * Declares one visit overload for each AST node class plus a fallback taking SimpleNode, each
 * receiving a node and a caller-chosen data object. The jjtAccept methods pass this with their own
 * static type, so Java binds each node to its matching overload at compile time.
 */
package nl.uu.science.coaching.background.parser;

public interface CoProcessConstraintParserVisitor
{
  /**
   * A node class without its own overload below would bind here instead.
   */
  public Object visit(SimpleNode node, Object data);
  public Object visit(ASTStart node, Object data);
  public Object visit(ASTExpression node, Object data);
  public Object visit(ASTConditionalAndExpression node, Object data);
  public Object visit(ASTEqualityExpression node, Object data);
  public Object visit(ASTAdditiveExpression node, Object data);
  public Object visit(ASTMultiplicativeExpression node, Object data);
  public Object visit(ASTUnaryExpression node, Object data);
  public Object visit(ASTEnumeratedLiteral node, Object data);
  public Object visit(ASTTimeLiteral node, Object data);
  public Object visit(ASTIntegerLiteral node, Object data);
  public Object visit(ASTFloatingPointLiteral node, Object data);
  public Object visit(ASTBooleanLiteral node, Object data);
  public Object visit(ASTStringLiteral node, Object data);
  public Object visit(ASTCoProcessVariable node, Object data);
}
