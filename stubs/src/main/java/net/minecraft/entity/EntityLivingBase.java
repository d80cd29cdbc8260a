// Substituto de EntityLivingBase do jogo: so os efeitos de pocao ativos.
package net.minecraft.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.potion.Potion;

public class EntityLivingBase extends Entity {

    public final Set<Potion> efeitos = new HashSet<Potion>();

    public boolean func_70644_a(Potion potion) {
        return efeitos.contains(potion);
    }
}
