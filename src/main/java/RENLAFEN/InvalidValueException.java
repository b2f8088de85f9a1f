package RENLAFEN;

/**
 * Checked exception used across this package to abort processing. Many throw sites pass an empty
 * message.
 */
public class InvalidValueException extends java.lang.Exception
{
    public InvalidValueException(String errorMsg)
    {
      // Call constructor of parent Exception
      super(errorMsg);
    }
}
