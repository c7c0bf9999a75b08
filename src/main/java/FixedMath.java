/**
 * 16.16 fixed point: 65536 is 1.0. Angles are fixed radians (102946 is pi / 2).
 */
public final class FixedMath
{
  public static long fixed(long value)
  {
    return value << 16;
  }

  /** a / b as a fixed value; also divides two fixed values. */
  public static long ratio(long a, long b)
  {
    return (a << 16) / b;
  }

  public static long mul(long a, long b)
  {
    return a * b >> 16;
  }

  public static int toInt(long value)
  {
    return (int)(value >> 16);
  }

  public static int round(long value)
  {
    return (int)(value + 32768L >> 16);
  }

  public static long sin(long angle)
  {
    return (long)(Math.sin(angle / 65536.0) * 65536.0);
  }

  public static long cos(long angle)
  {
    return (long)(Math.cos(angle / 65536.0) * 65536.0);
  }

  /** value to the power of a whole exponent. */
  public static long pow(long value, long exponent)
  {
    long result = 65536L;
    for (long i = 0; i < exponent; i++) result = mul(result, value);
    return result;
  }

  public static long length(long dx, long dy)
  {
    return (long)Math.sqrt((double)dx * dx + (double)dy * dy);
  }

  /** The part of (x, y) along the direction (dirX, dirY), as { x, y }. */
  public static long[] normalize(long x, long y, long dirX, long dirY)
  {
    long length = length(dirX, dirY);
    long unitX = ratio(dirX, length);
    long unitY = ratio(dirY, length);
    long along = mul(x, unitX) + mul(y, unitY);
    return new long[] { mul(along, unitX), mul(along, unitY) };
  }
}
