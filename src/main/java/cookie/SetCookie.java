package cookie;

import java.util.Date;

/**
 * Mutable cookie that attribute handlers fill in while parsing a header.
 */
public abstract interface SetCookie extends Cookie
{
  public abstract void setComment(String paramString);

  public abstract void setVersion(int paramInt);

  public abstract void setSecure(boolean paramBoolean);

  public abstract void setExpiryDate(Date paramDate);

  public abstract void setDomain(String paramString);

  public abstract void setPath(String paramString);
}
