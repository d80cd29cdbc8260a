// Substituto do enum Side do FML.
package cpw.mods.fml.relauncher;

public enum Side {
    CLIENT, SERVER
}
