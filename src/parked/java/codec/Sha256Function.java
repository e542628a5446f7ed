/*
 * Produces SHA-256 hashers. One MessageDigest is created when the object is built, and it is
 * tested once to see whether it can be cloned. Each newHasher call then clones that prototype, or
 * builds a fresh digest of the same algorithm if cloning is unavailable or fails. Both paths wrap
 * the digest together with the cached digest length.
 */
package codec;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha256Function extends HashFunction implements Serializable {
  public final String name;
  public final MessageDigest digest = newDigest("SHA-256");
  public final int digestLength = this.digest.getDigestLength();
  /**
   * Tested once here, so newHasher only tries a clone when this provider's digest is known to
   * support it.
   */
  public final boolean cloneable = isCloneable(this.digest);

  /**
   * Both parameters are ignored: the digest is always SHA-256 and the name is always the same
   * fixed string.
   */
  public Sha256Function(String digestAlgorithm, String toString)
  {
    this.name = "Hashing.sha256()";
  }

  public static MessageDigest newDigest(String algorithm)
  {
    try
    {
      MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
      return messageDigest;
    }
    catch (NoSuchAlgorithmException e)
    {
      // This is reached only if the platform lacks the requested algorithm, which is treated as
      // impossible rather than as a checked failure.
      throw new AssertionError(e);
    }
  }

  public static boolean isCloneable(MessageDigest messageDigest)
  {
    try
    {
      messageDigest.clone();
      return true;
    }
    catch (CloneNotSupportedException e)
    {
      return false;
    }
  }
  public final String toString() {
    return this.name; } 
  public final Hasher newHasher() {
    MessageDigest messageDigest;
    if (this.cloneable) {
      try {
        messageDigest = (MessageDigest)this.digest.clone();
        return new MessageDigestHasher(messageDigest, this.digestLength, null);
      }
      catch (CloneNotSupportedException e)
      {
      }
    }
    // Fallback path. The prototype digest is never handed out itself, so separate hashers never
    // share digest state.
    messageDigest = newDigest(this.digest.getAlgorithm());
    return new MessageDigestHasher(messageDigest, this.digestLength, null);
  }

  
}
