// Stand-in for Paper's PaperConfig: only its presence matters, it tells a plugin it runs on Paper.
package com.destroystokyo.paper;

public class PaperConfig {
}
