/*
 * Holds one request's state: episode index (default 1), page URL, play key, source type and vid.
 */
package com.belnovio.videoparser;

final class TucaoInfo
{
  public int index;
  public String url;
  public String playKey;
  public String type;
  public String vid;
  final TucaoParser parser;

  TucaoInfo(TucaoParser parser)
  {
    this.parser = parser;
    this.index = 1;
    this.url = "";
    this.playKey = "";
    this.type = "";
    this.vid = "";
  }
}
