/**
 * Integer hash for the intro's blood columns.
 */
public final class Hash
{
  /** Mixes the three values into 0..65535, which keeps the columns inside introblood.png. */
  public static int hash(int x, int y, int z)
  {
    int h = x * 73856093 ^ y * 19349663 ^ z * 83492791;
    h ^= h >>> 13;
    h *= 0x5BD1E995;
    h ^= h >>> 15;
    return h & 0xFFFF;
  }
}
