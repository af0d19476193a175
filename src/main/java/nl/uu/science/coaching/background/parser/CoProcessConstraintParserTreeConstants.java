/*
 * Gives the fourteen node kinds the ids 0 to 13 and names them in jjtNodeName in the same order,
 * so an id indexes its own name: JJTADDITIVEEXPRESSION is 4, and jjtNodeName[4] is
 * "AdditiveExpression".
 */
package nl.uu.science.coaching.background.parser;

public interface CoProcessConstraintParserTreeConstants
{
  public int JJTSTART = 0;
  public int JJTEXPRESSION = 1;
  public int JJTCONDITIONALANDEXPRESSION = 2;
  public int JJTEQUALITYEXPRESSION = 3;
  public int JJTADDITIVEEXPRESSION = 4;
  public int JJTMULTIPLICATIVEEXPRESSION = 5;
  public int JJTUNARYEXPRESSION = 6;
  public int JJTENUMERATEDLITERAL = 7;
  public int JJTTIMELITERAL = 8;
  public int JJTINTEGERLITERAL = 9;
  public int JJTFLOATINGPOINTLITERAL = 10;
  public int JJTBOOLEANLITERAL = 11;
  public int JJTSTRINGLITERAL = 12;
  public int JJTCOPROCESSVARIABLE = 13;

  /**
   * Adding or reordering a node kind needs the ids and this array kept in step, or a lookup by id
   * returns the wrong name.
   */
  public String[] jjtNodeName = {
    "Start",
    "Expression",
    "ConditionalAndExpression",
    "EqualityExpression",
    "AdditiveExpression",
    "MultiplicativeExpression",
    "UnaryExpression",
    "EnumeratedLiteral",
    "TimeLiteral",
    "IntegerLiteral",
    "FloatingPointLiteral",
    "BooleanLiteral",
    "StringLiteral",
    "CoProcessVariable",
  };
}
