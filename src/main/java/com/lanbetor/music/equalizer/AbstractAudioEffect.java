/*
 * Saves and restores an effect's strength and enabled flag as text of the form
 * name;strength=N;enabled=B, using the getters and setters that subclasses supply.
 */
package com.lanbetor.music.equalizer;

public abstract class AbstractAudioEffect implements AudioEffect {

	@Override
	public final String getState() {
		return (new StringBuilder()).append(getName()).append(";strength=")
				.append((int) getStrength()).append(";enabled=").append(isEnabled())
				.toString();
	}

	public final boolean restore(String s) {
		if (s != null) {
			// For example "Bass;strength=300;enabled=true" gives strength 300 and enabled true;
			// the offsets 9 and 8 skip the keys themselves.
			int i = s.indexOf("strength=");
			if (i != -1) {
				int j = s.indexOf(";", i);
				short strength;
				String s1;
				if (j != -1)
					s1 = s.substring(i + 9, j);
				else
					s1 = s.substring(i + 9);
				try {
					strength = Short.parseShort(s1);
				} catch (NumberFormatException e) {
					return false;
				}
				// A missing enabled key leaves the effect disabled. A strength that is not a short
				// returns false before anything is changed.
				int k = s.indexOf("enabled=");
				boolean enabled = false;
				if (k != -1) {
					int l = s.indexOf(";", k);
					String s2;
					if (l != -1)
						s2 = s.substring(k + 8, l);
					else
						s2 = s.substring(k + 8);
					try {
						enabled = Boolean.parseBoolean(s2);
					} catch (NumberFormatException e) {
						return false;
					}
				}
				setStrength(strength);
				setEnabled(enabled);
				return true;
			}
		}
		return false;
	}

}
