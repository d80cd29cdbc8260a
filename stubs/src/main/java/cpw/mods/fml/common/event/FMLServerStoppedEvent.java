// Substituto do evento FMLServerStoppedEvent do FML.
package cpw.mods.fml.common.event;

public class FMLServerStoppedEvent {}
