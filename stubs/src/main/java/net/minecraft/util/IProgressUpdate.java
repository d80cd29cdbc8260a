// Substituto de IProgressUpdate do jogo.
package net.minecraft.util;

public interface IProgressUpdate {}
